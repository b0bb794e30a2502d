/*
 * Finds points of interest matching a keyword near the current position and exposes progress,
 * results and errors through one MapNearbyState flow. search stores the keyword and checks
 * permission; getCurrentLocationAndSearch gets a fix in a viewModelScope coroutine and stores it;
 * searchNearby then submits a PoiSearch query whose answer comes back through the listener into
 * handlePoiSearchResult. isSearching stays true from search until one of these steps records
 * results or an error. The PoiSearch instance is created on first use, reused for later searches
 * and destroyed in onCleared.
 */
package com.app.transit.bus.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.app.transit.bus.repository.BaiduLocationRepository
import com.p.a_b.bus.utils.DistanceUtils
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MapNearbyViewModel(application: Application) : AndroidViewModel(application) {
    
    private val locationRepository = BaiduLocationRepository(application.applicationContext)
    /**
     * Null until the first query, after a failed creation, and after onCleared.
     */
    private var poiSearch: PoiSearch? = null
    
    private val _searchState = MutableStateFlow(MapNearbyState())
    val searchStateFlow: StateFlow<MapNearbyState> = _searchState.asStateFlow()
    
    private fun initPoiSearch() {
        // Creates and wires the instance at most once; later calls keep the existing one, so the
        // listener is registered only once.
        if (poiSearch == null) {
            try {
                Log.d("MapNearbyViewModel", "初始化POI搜索")
                poiSearch = PoiSearch.newInstance()
                Log.d("MapNearbyViewModel", "POI搜索实例创建成功")
                
                // Only nearby-search results are handled; the detail and indoor callbacks are left
                // empty.
                poiSearch?.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                    override fun onGetPoiResult(result: PoiResult?) {
                        handlePoiSearchResult(result)
                    }
                    
                    override fun onGetPoiDetailResult(result: PoiDetailResult?) {}
                    override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}
                    override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {}
                })
                Log.d("MapNearbyViewModel", "POI搜索初始化成功")
            } catch (e: Exception) {
                Log.e("MapNearbyViewModel", "POI搜索初始化失败: ${e.message}", e)
                // Left null so searchNearby reports the failure and the next query tries to create
                // it again.
                poiSearch = null
            }
        }
    }
    
    private fun handlePoiSearchResult(result: PoiResult?) {
        viewModelScope.launch {
            // A null result, a null list and an empty list all store an empty list, so the UI sees
            // the same empty result in each case.
            val searchResults = if (result != null && result.allPoi != null && result.allPoi.isNotEmpty()) {
                Log.d("MapNearbyViewModel", "搜索结果数量: ${result.allPoi.size}")
                result.allPoi
            } else {
                Log.d("MapNearbyViewModel", "未找到搜索结果")
                emptyList()
            }
            
            // locationError stays as search cleared it, and hasPermission is set because a query
            // only runs after the permission check passed.
            _searchState.value = _searchState.value.copy(
                isSearching = false,
                searchResults = searchResults,
                hasPermission = true
            )
        }
    }
    
    fun search(keyword: String) {
        Log.d("MapNearbyViewModel", "开始附近地点搜索，关键词: $keyword")
        // The keyword is stored before the permission check so retrySearchAfterPermission can
        // repeat it once permission is granted.
        _searchState.value = _searchState.value.copy(
            keyword = keyword,
            isSearching = true,
            locationError = ""
        )
        
        // Without the location permission, searching ends with hasPermission false.
        if (!locationRepository.hasLocationPermission()) {
            Log.w("MapNearbyViewModel", "缺少定位权限")
            _searchState.value = _searchState.value.copy(
                isSearching = false,
                locationError = "需要定位权限",
                hasPermission = false
            )
            return
        }
        
        _searchState.value = _searchState.value.copy(hasPermission = true)
        getCurrentLocationAndSearch()
    }
    
    private fun getCurrentLocationAndSearch() {
        viewModelScope.launch {
            try {
                Log.d("MapNearbyViewModel", "开始获取当前位置")
                val result = locationRepository.getCurrentLocation()
                
                result.onSuccess { location ->
                    Log.d("MapNearbyViewModel", "定位成功: ${location.latitude}, ${location.longitude}")
                    // When the fix has no address, city gets a fixed fallback label instead of an
                    // empty string.
                    _searchState.value = _searchState.value.copy(
                        location = LatLng(location.latitude, location.longitude),
                        city = location.address.ifEmpty { "当前位置" }
                    )
                    // Called only after the location is in the state, because searchNearby reads
                    // it from there rather than taking it as a parameter.
                    searchNearby()
                }.onFailure { e ->
                    Log.e("MapNearbyViewModel", "定位失败: ${e.message}", e)
                    // A failed fix keeps any location from an earlier search, but no query is
                    // sent.
                    _searchState.value = _searchState.value.copy(
                        isSearching = false,
                        locationError = "定位失败"
                    )
                }
            } catch (e: Exception) {
                Log.e("MapNearbyViewModel", "获取定位过程中发生异常", e)
                _searchState.value = _searchState.value.copy(
                    isSearching = false,
                    locationError = "定位失败"
                )
            }
        }
    }
    
    /**
     * Can be called directly to re-run the query with the stored keyword and location without a
     * new fix; it returns once the query is submitted, and results arrive later through the
     * listener.
     */
    fun searchNearby() {
        val location = _searchState.value.location
        val keyword = _searchState.value.keyword
        
        // Reached when no fix has been stored yet, for example when searchNearby is called before
        // any search got a location.
        if (location == null) {
            _searchState.value = _searchState.value.copy(
                isSearching = false,
                locationError = "无法获取当前位置"
            )
            return
        }
        
        try {
            initPoiSearch()
            if (poiSearch == null) {
                Log.e("MapNearbyViewModel", "POI搜索对象初始化失败")
                _searchState.value = _searchState.value.copy(
                    isSearching = false,
                    locationError = "搜索服务初始化失败"
                )
                return
            }
            Log.d("MapNearbyViewModel", "开始POI搜索，关键词: $keyword，位置: ${location.latitude}, ${location.longitude}")
            
            // Asks for the first page (pageNum 0) of at most 20 matches within 2000 metres of the
            // stored location.
            poiSearch?.searchNearby(
                PoiNearbySearchOption()
                    .location(location)
                    .radius(2000)
                    .keyword(keyword)
                    .pageNum(0)
                    .pageCapacity(20)
            )
        } catch (e: Exception) {
            Log.e("MapNearbyViewModel", "搜索执行失败: ${e.message}", e)
            _searchState.value = _searchState.value.copy(
                isSearching = false,
                locationError = "搜索失败"
            )
        }
    }
    
    fun retrySearchAfterPermission() {
        Log.d("MapNearbyViewModel", "权限授予后重新开始搜索")
        val keyword = _searchState.value.keyword
        // With an empty keyword nothing is retried.
        if (keyword.isNotEmpty()) {
            search(keyword)
        }
    }
    
    fun formatDistance(poi: PoiInfo): String {
        // Measures from the last stored fix, not a fresh one; returns an empty string when either
        // that location or the POI's location is missing.
        val location = _searchState.value.location
        val poiLocation = poi.location
        
        return if (location != null && poiLocation != null) {
            val distance = DistanceUtils.calculateDistance(
                location.latitude, location.longitude,
                poiLocation.latitude, poiLocation.longitude
            )
            DistanceUtils.formatDistance(distance)
        } else {
            ""
        }
    }
    
    override fun onCleared() {
        super.onCleared()
        locationRepository.stopLocation()
        // The search instance is destroyed and set to null so it is not reused after the view
        // model is cleared.
        poiSearch?.destroy()
        poiSearch = null
    }
}

/**
 * The nearby search's state: the keyword, its results around [location], and the last error
 * ("" when none).
 */
data class MapNearbyState(
    val keyword: String = "",
    val isSearching: Boolean = false,
    val locationError: String = "",
    val searchResults: List<PoiInfo> = emptyList(),
    val hasPermission: Boolean = false,
    val location: LatLng? = null,
    val city: String = ""
)
