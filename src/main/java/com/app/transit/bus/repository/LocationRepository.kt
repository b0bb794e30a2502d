package com.app.transit.bus.repository

/**
 * 定位仓库接口
 */
interface LocationRepository {
    /**
     * 获取当前位置
     */
    suspend fun getCurrentLocation(): Result<LocationData>
    
    /**
     * 停止定位
     */
    fun stopLocation()
    
    /**
     * 检查是否正在定位
     */
    fun isLocating(): Boolean
}
