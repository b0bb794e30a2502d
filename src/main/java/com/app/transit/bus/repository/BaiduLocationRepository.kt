/*
 * Adapts BaiduLocationManager to the LocationRepository interface by forwarding each call to it.
 * The manager is fetched lazily on first use, so constructing this repository does no location
 * work. Exceptions thrown during a location request become a failed Result.
 */
package com.app.transit.bus.repository

import android.content.Context
import android.util.Log
import com.p.a_b.bus.utils.BaiduLocationManager

/**
 * 百度定位仓库实现 - 基于BaiduLocationManager
 * 实现LocationRepository接口
 */
class BaiduLocationRepository(
    private val context: Context
) : LocationRepository {

    /**
     * Fetched through getInstance only when a method first touches it, and reused for later calls
     * on this repository.
     */
    private val locationManager: BaiduLocationManager by lazy {
        Log.d("BaiduLocationRepository", "初始化BaiduLocationRepository - 获取BaiduLocationManager实例")
        BaiduLocationManager.getInstance(context)
    }

    override suspend fun getCurrentLocation(): Result<LocationData> {
        Log.d("BaiduLocationRepository", "通过BaiduLocationManager获取当前位置")
        // Failures the manager reports inside its own Result pass through unchanged; only thrown
        // exceptions are caught here.
        return try {
            locationManager.getCurrentLocation()
        } catch (e: Exception) {
            Log.e("BaiduLocationRepository", "获取定位失败", e)
            Result.failure(e)
        }
    }

    /**
     * 停止定位
     */
    override fun stopLocation() {
        Log.d("BaiduLocationRepository", "通过BaiduLocationManager停止定位")
        locationManager.cancelPendingRequests()
    }

    /**
     * 检查是否正在定位
     */
    override fun isLocating(): Boolean {
        return locationManager.isLocating()
    }

    /**
     * 检查定位权限
     */
    fun hasLocationPermission(): Boolean = locationManager.hasLocationPermission()

    /**
     * 清理资源
     */
    fun release() {
        // Releases nothing itself; pending requests are cancelled only by stopLocation.
        Log.d("BaiduLocationRepository", "BaiduLocationRepository资源清理完成（实际资源由BaiduLocationManager管理）")
        // BaiduLocationManager负责自己的资源管理
    }
}
