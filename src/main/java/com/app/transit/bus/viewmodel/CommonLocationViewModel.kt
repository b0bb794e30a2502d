/*
 * Tracks the location permission and one on-demand location fix in a single CommonLocationState
 * flow. The permission flag is read at creation and again on each requestCurrentLocation call.
 * When it is granted, isLocating is raised and a viewModelScope coroutine awaits the repository's
 * Result, then writes either the fix fields or an error message and lowers isLocating. onCleared
 * stops the repository's location work when the view model goes away.
 */
package com.app.transit.bus.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.app.transit.bus.repository.BaiduLocationRepository
import com.baidu.mapapi.model.LatLng
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CommonLocationViewModel(application: Application) : AndroidViewModel(application) {
    
    private val locationRepository = BaiduLocationRepository(application.applicationContext)
    
    private val _locationState = MutableStateFlow(CommonLocationState())
    val locationStateFlow: StateFlow<CommonLocationState> = _locationState.asStateFlow()
    
    init {
        Log.d("CommonLocationViewModel", "CommonLocationViewModel初始化")
        refreshPermission()
    }
    
    fun refreshPermission() {
        // Every request is gated on this field.
        val hasPermission = locationRepository.hasLocationPermission()
        Log.d("CommonLocationViewModel", "检查定位权限: $hasPermission")
        _locationState.value = _locationState.value.copy(hasPermission = hasPermission)
    }
    
    fun requestCurrentLocation() {
        // Checked again on each request because the permission may be granted or revoked between
        // calls; otherwise the flag read in init would decide.
        refreshPermission()
        
        // Without permission the call returns without touching isLocating or locationError, so the
        // UI has to read hasPermission to explain why nothing happened.
        if (!_locationState.value.hasPermission) {
            Log.w("CommonLocationViewModel", "无定位权限，无法获取位置")
            return
        }
        
        Log.d("CommonLocationViewModel", "开始获取当前位置")
        _locationState.value = _locationState.value.copy(isLocating = true)
        
        viewModelScope.launch {
            try {
                val result = locationRepository.getCurrentLocation()
                result.onSuccess { location ->
                    Log.d("CommonLocationViewModel", "获取位置成功: ${location.city} - ${location.address}")
                    // The copy is made from the state as it is when the result arrives, so a
                    // permission change made meanwhile is kept; an empty locationError marks
                    // success.
                    _locationState.value = _locationState.value.copy(
                        isLocating = false,
                        currentLocation = LatLng(location.latitude, location.longitude),
                        city = location.city,
                        address = location.address,
                        latitude = location.latitude,
                        longitude = location.longitude,
                        district = location.district,
                        locationError = ""
                    )
                }.onFailure { error ->
                    Log.e("CommonLocationViewModel", "获取位置失败: ${error.message}")
                    // A failed Result keeps the previous fix fields, so an older location stays in
                    // the state next to the new error.
                    _locationState.value = _locationState.value.copy(
                        isLocating = false,
                        locationError = "获取位置失败: ${error.message}"
                    )
                }
            } catch (e: Exception) {
                // Covers exceptions thrown by the call rather than returned as a failed Result;
                // isLocating is still lowered so the UI does not stay in the locating state.
                Log.e("CommonLocationViewModel", "定位异常: ${e.message}", e)
                _locationState.value = _locationState.value.copy(
                    isLocating = false,
                    locationError = "定位异常: ${e.message}"
                )
            }
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        Log.d("CommonLocationViewModel", "CommonLocationViewModel清理资源")
        locationRepository.stopLocation()
    }
}

/**
 * The location tabs' state: permission, the last fix and the last error ("" when none).
 */
data class CommonLocationState(
    val hasPermission: Boolean = false,
    val isLocating: Boolean = false,
    val currentLocation: LatLng? = null,
    val city: String = "",
    val address: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val district: String = "",
    val locationError: String = ""
)
