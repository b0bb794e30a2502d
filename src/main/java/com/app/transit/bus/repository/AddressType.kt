/*
 * Kinds of saved address, each stored under its own key.
 */
package com.app.transit.bus.repository

/**
 * 地址类型枚举
 */
enum class AddressType {
    COMPANY, HOME, SCHOOL
}
