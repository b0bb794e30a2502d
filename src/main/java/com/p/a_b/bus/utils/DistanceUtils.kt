package com.p.a_b.bus.utils

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object DistanceUtils {
    /**
     * Great-circle distance in metres between two points given in degrees (haversine formula).
     */
    fun calculateDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371000.0 * asin(sqrt(a))
    }

    /**
     * Whole metres below a kilometre ("850m"), else kilometres with one decimal ("1.2km").
     */
    fun formatDistance(meters: Double): String =
        if (meters < 1000) "${meters.toInt()}m" else String.format("%.1fkm", meters / 1000)
}
