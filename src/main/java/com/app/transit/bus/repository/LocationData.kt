/*
 * Holds one position fix with its city, district and address text.
 */
package com.app.transit.bus.repository

/**
 * 位置数据类
 */
data class LocationData(
    val latitude: Double,
    val longitude: Double,
    val city: String,
    val address: String,
    val district: String
) {
    /**
     * Builds the Baidu map SDK point, latitude first.
     */
    fun toLatLng(): com.baidu.mapapi.model.LatLng {
        return com.baidu.mapapi.model.LatLng(latitude, longitude)
    }
}
