/*
 * Travel modes, saved by name, so renaming resets stored choices.
 */
package com.app.transit.bus.repository

/**
 * 交通方式枚举
 */
enum class TransportMode {
    PUBLIC_TRANSPORT, CYCLING, WALKING, DRIVING
}
