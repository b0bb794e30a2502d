package com.app.transit.bus.repository

/**
 * 地址信息数据类
 */
data class AddressInfo(
    val destinationLatitude: Double = 0.0,
    val destinationLongitude: Double = 0.0,
    val destinationName: String = ""
)
