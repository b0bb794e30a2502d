// Stand-in for the Baidu location SDK's LocationClient: the device's fix comes from the system
// properties baidu.location.* (latitude, longitude, city, address, district, type; type defaults to
// 61 = GPS fix) and reaches the registered listeners on the main looper; no latitude gives a null fix.
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class LocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var option = LocationClientOption()
    private val scan = object : Runnable {
        override fun run() {
            val fix = readFix()
            listeners.toList().forEach { it.onReceiveLocation(fix) }
            if (isStarted && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan.toLong())
        }
    }

    var isStarted = false
        private set

    fun setLocOption(option: LocationClientOption) { this.option = option }

    fun registerLocationListener(listener: BDAbstractLocationListener) { listeners += listener }

    fun start() {
        if (isStarted) return
        isStarted = true
        handler.post(scan)
    }

    fun stop() {
        isStarted = false
        handler.removeCallbacks(scan)
    }

    private fun readFix(): BDLocation? {
        val latitude = System.getProperty("baidu.location.latitude")?.toDoubleOrNull() ?: return null
        fun address(key: String) = if (option.needAddress) System.getProperty("baidu.location.$key") else null
        return BDLocation(
            locType = System.getProperty("baidu.location.type")?.toIntOrNull() ?: BDLocation.TypeGpsLocation,
            latitude = latitude,
            longitude = System.getProperty("baidu.location.longitude")?.toDoubleOrNull() ?: 0.0,
            city = address("city"),
            addrStr = address("address"),
            district = address("district")
        )
    }
}
