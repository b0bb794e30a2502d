/*
 * Turns Baidu map SDK callback searches for bus lines into suspend functions that return Result
 * values, and keeps a cache of the most recently parsed line detail. For a direction lookup, a
 * city POI search by line name feeds PoiResultListener. That listener picks the closest-named POI
 * and starts a bus line search by its UID once a second. The direction listener resumes the caller
 * once with "first station → last station" and keeps refreshing the cache on later ticks. One
 * PoiSearch and one BusLineSearch, each holding a single listener, are shared by every method, so
 * a new call replaces the previous call's listener.
 */
package com.app.transit.bus.repository

import android.content.Context
import android.util.Log

import busdata.BusRouteDetail
import busdata.BusRouteParser

import com.baidu.mapapi.search.busline.BusLineResult
import com.baidu.mapapi.search.busline.BusLineSearch
import com.baidu.mapapi.search.busline.BusLineSearchOption
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.Dispatchers

/**
 * Each repository owns its own search instances, cache, lock and periodic job, so two repositories
 * never share listeners or cached results.
 */
class BusRouteRepository(private val context: Context) {
    /**
     * Nullable because destroy sets it to null, after which every ?. call on it does nothing; the
     * cancellation handlers replace it with a fresh instance instead.
     */
    private var poiSearch: PoiSearch? = PoiSearch.newInstance()
    private var busLineSearch: BusLineSearch? = BusLineSearch.newInstance()
    
    /**
     * Read and written only inside mutex.withLock; it stays null until the first successful bus
     * line result parses to a non-null detail.
     */
    @Volatile private var latestResult: BusRouteDetail? = null
    /**
     * The direction lookup's bus line listener. The periodic search sets it again before each
     * search, so a listener another method installed meanwhile does not take its results.
     */
    private var directionListener: OnGetBusLineSearchResultListener? = null
    /**
     * Orders each periodic search step against cache writes and reads; it is never held while
     * waiting for an SDK callback.
     */
    private val mutex = Mutex()
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * The single periodic search job; startPeriodicBusLineSearch cancels any earlier one first, so
     * at most one runs at a time.
     */
    private var job: Job? = null
    
    // 获取公交线路方向
    suspend fun getBusLineDirection(busName: String, city: String): Result<String> = suspendCancellableCoroutine { continuation ->
        try {
            // A blank name or city fails at once without touching the SDK. Otherwise the bus line
            // listener is installed before the POI search starts, because the POI callback
            // triggers bus line searches that expect it in place.
            if (busName.isNotBlank() && city.isNotBlank()) {
                // 监听线路详情结果：更新缓存并返回方向
                busLineSearch?.setOnGetBusLineSearchResultListener(object : OnGetBusLineSearchResultListener {
                    override fun onGetBusLineResult(result: BusLineResult?) {
                        // 更新缓存结果
                        scope.launch {
                            // The cache write is launched onto the IO scope so the SDK callback
                            // thread does not wait for the lock; it runs on every successful tick,
                            // including those after the caller was resumed.
                            mutex.withLock {
                                // A failed search or a null parse leaves the previously cached
                                // detail in place.
                                if (result?.error == SearchResult.ERRORNO.NO_ERROR) {
                                    val busRouteDetail = BusRouteParser.parse(result)
                                    if (busRouteDetail != null) {
                                        latestResult = busRouteDetail
                                        Log.d("BusRouteRepository", "更新缓存结果 - 线路: $busName")
                                    }
                                }
                            }
                        }
                        
                        // Only the first result can resume the caller; later periodic ticks find
                        // the continuation inactive and only refresh the cache through the block
                        // above. A failed tick before that resumes with the SDK error code.
                        if (result?.error == SearchResult.ERRORNO.NO_ERROR && continuation.isActive) {
                            val busRouteDetail = BusRouteParser.parse(result)
                            if (busRouteDetail != null) {
                                val direction = buildDirectionText(busRouteDetail)
                                if (direction != null) {
                                    Log.d("BusRouteRepository", "查询线路方向成功 - 线路: $busName, 方向: $direction")
                                    continuation.resume(Result.success(direction))
                                } else {
                                    Log.d("BusRouteRepository", "线路详情中缺少方向信息 - 线路: $busName")
                                    continuation.resume(Result.failure(Exception("线路 $busName 的详情中缺少方向信息")))
                                }
                            } else {
                                Log.d("BusRouteRepository", "无法解析线路详情 - 线路: $busName")
                                continuation.resume(Result.failure(Exception("无法解析线路 $busName 的详情信息")))
                            }
                        } else if (continuation.isActive) {
                            val errorMsg = "线路搜索失败，错误码: ${result?.error}"
                            Log.w("BusRouteRepository", "$errorMsg - 线路: $busName")
                            continuation.resume(Result.failure(Exception(errorMsg)))
                        }
                    }
                }.also { directionListener = it })
                
                // 通过POI搜索获取线路信息
                Log.d("BusRouteRepository", "开始通过POI搜索获取线路: $busName, 城市: $city")
                
                // A new PoiResultListener per call carries this continuation, so the POI result
                // can either fail the call directly or hand the chosen UID to the periodic search.
                poiSearch?.setOnGetPoiSearchResultListener(PoiResultListener(continuation, this, busName))
                
                // 搜索公交线路
                val searchOption = PoiCitySearchOption()
                    .city(city)
                    .keyword(busName)
                    .pageNum(0)
                    .pageCapacity(20)
                
                // Only the first page of up to 20 POIs is requested, so the matching in
                // PoiResultListener sees nothing beyond it.
                poiSearch?.searchInCity(searchOption)
                
                // Cancelling the caller stops its periodic search and destroys both shared search
                // instances, which are replaced with new ones for the other methods.
                continuation.invokeOnCancellation {
                    // There is only one job, so this stops the periodic search no matter which
                    // direction call started it.
                    cancelPeriodicSearch()
                    poiSearch?.destroy()
                    busLineSearch?.destroy()
                    poiSearch = PoiSearch.newInstance()
                    busLineSearch = BusLineSearch.newInstance()
                }
            } else if (continuation.isActive) {
                continuation.resume(Result.failure(Exception("线路名称和城市参数不能为空")))
            }
        } catch (e: Exception) {
            // Covers exceptions thrown while setting up the searches; exceptions inside SDK
            // callbacks run after this block has returned and do not reach it.
            if (continuation.isActive) {
                Log.e("BusRouteRepository", "查询线路方向异常: ${e.message}", e)
                continuation.resume(Result.failure(Exception("查询线路方向时发生异常: ${e.message}")))
            }
        }
    }

    
    // 获取公交线路详情 - 通过线路ID（UID）
    suspend fun getBusRouteDetail(busRouteId: String, city: String): Result<BusRouteDetail> = suspendCancellableCoroutine { continuation ->
        try {
            // 百度地图SDK不支持通过路线ID搜索公交详情
            busLineSearch?.setOnGetBusLineSearchResultListener(BusLineDetailListener(continuation))
            
            // 返回失败结果
            Log.d("BusRouteRepository", "百度地图SDK不支持通过路线ID搜索，返回失败结果: $busRouteId")
            if (continuation.isActive) {
                continuation.resume(Result.failure(Exception("百度地图SDK不支持通过路线ID进行搜索")))
            }
            
            continuation.invokeOnCancellation {
                busLineSearch?.destroy()
                busLineSearch = BusLineSearch.newInstance()
            }
        } catch (e: Exception) {
            if (continuation.isActive) {
                continuation.resume(Result.failure(e))
            }
        }
    }

    
    /**
     * Returns null until a periodic result has parsed, then the newest detail, refreshed about
     * once a second while the periodic search runs.
     */
    suspend fun getLatestResult(): BusRouteDetail? {
        return mutex.withLock { latestResult }
    }
    
    // 处理搜索结果监听器
    private class PoiResultListener(
        private val continuation: CancellableContinuation<Result<String>>,
        private val repository: BusRouteRepository,
        private val busName: String
    ) : OnGetPoiSearchResultListener {
        /**
         * Only a successful search with a non-null POI list can lead on to the bus line search;
         * every other branch resumes the caller with a failure naming the cause.
         */
        override fun onGetPoiResult(result: PoiResult?) {
            if (result?.error == SearchResult.ERRORNO.NO_ERROR && continuation.isActive) {
                // With busName "5路", the suffix rule also admits names containing just "5", such
                // as "5号线"; when busName has no "路", only the first two tests apply.
                result.allPoi?.let { poiList ->
                    // 查找匹配的公交线路POI
                    val matchedPois = poiList.filter { poi ->
                        val poiName = poi.name ?: ""
                        // 名称包含线路名、与线路名相同（忽略大小写），或包含去掉末尾"路"的线路名
                        poiName.contains(busName) || 
                        poiName.equals(busName, ignoreCase = true) ||
                        (busName.contains("路") && poiName.contains(busName.removeSuffix("路")))
                    }
                    
                    if (matchedPois.isNotEmpty()) {
                        // Lower rank wins, and minByOrNull keeps the first of equal ranks in SDK
                        // order. For busName "5路": "5路" ranks 0, "5路(东站-西站)" ranks 1, "5" ranks 2
                        // because the line name contains it, and "5号线" ranks 3.
                        val busPoi = matchedPois.minByOrNull { poi ->
                            // 优先匹配准确度更高的结果
                            val poiName = poi.name ?: ""
                            when {
                                poiName.equals(busName, ignoreCase = true) -> 0
                                poiName.contains(busName) -> 1
                                busName.contains(poiName) -> 2
                                else -> 3
                            }
                        } ?: matchedPois.first()
                        
                        Log.d("BusRouteRepository", "找到匹配POI: ${busPoi.name}, UID: ${busPoi.uid}")
                        // 提取POI的UID用于获取线路详情
                        val uid = busPoi.uid
                        // The caller is not resumed on this path; it stays suspended until the
                        // direction listener receives the first bus line result from the periodic
                        // search.
                        if (uid.isNotBlank()) {
                            // 使用公交详情搜索获取完整信息
                            val busDetailOption = BusLineSearchOption().apply {
                                uid(busPoi.uid)
                            }
                            Log.d("BusRouteRepository", "开始通过UID搜索线路详情: ${busPoi.uid}")
                            // The repository reference lets this nested class reach the private
                            // periodic search; starting it cancels any periodic search left from
                            // an earlier lookup.
                            repository.startPeriodicBusLineSearch(busDetailOption, busPoi.uid)
                        } else {
                            Log.w("BusRouteRepository", "POI的UID为空，无法获取线路详情")
                            if (continuation.isActive) {
                                continuation.resume(Result.failure(Exception("找到的线路POI缺少UID信息")))
                            }
                        }
                    } else {
                        Log.w("BusRouteRepository", "未找到匹配的公交线路POI: $busName")
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception("未找到线路 $busName 的POI信息")))
                        }
                    }
                } ?: run {
                    Log.w("BusRouteRepository", "POI搜索返回空结果")
                    if (continuation.isActive) {
                        continuation.resume(Result.failure(Exception("POI搜索返回空结果")))
                    }
                }
            } else if (continuation.isActive) {
                val errorMsg = "POI搜索失败，错误码: ${result?.error}"
                Log.w("BusRouteRepository", errorMsg)
                continuation.resume(Result.failure(Exception(errorMsg)))
            }
        }
        
        /**
         * Only city POI searches are issued in this class, so the detail and indoor callbacks have
         * nothing to handle.
         */
        override fun onGetPoiDetailResult(result: PoiDetailResult?) {}
        override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {}
        override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}
    }
    
    /**
     * Resumes a Result<BusRouteDetail> continuation from a bus line callback: the parsed detail on
     * success, or a failure when the search errs or parsing yields null.
     */
    private class BusLineDetailListener(
        private val continuation: CancellableContinuation<Result<BusRouteDetail>>
    ) : OnGetBusLineSearchResultListener {
        override fun onGetBusLineResult(result: BusLineResult?) {
            if (result?.error == SearchResult.ERRORNO.NO_ERROR) {
                // 使用BusRouteParser解析公交路线数据
                val busRouteDetail = BusRouteParser.parse(result)
                if (busRouteDetail != null && continuation.isActive) {
                    continuation.resume(Result.success(busRouteDetail))
                } else if (continuation.isActive) {
                    continuation.resume(Result.failure(Exception("未找到相关公交线路")))
                }
            } else if (continuation.isActive) {
                continuation.resume(Result.failure(Exception("搜索失败")))
            }
        }
    }
    
    // 构建方向显示文本
    private fun buildDirectionText(busRouteDetail: BusRouteDetail): String? {
        // Stations A, B, C give "A → C", and a single station X gives "X → X". An empty list, an
        // empty end-station name or any exception while reading the stations gives null, which
        // getBusLineDirection reports as missing direction info.
        return try {
            val stations = busRouteDetail.stations
            if (stations.isNotEmpty()) {
                val firstStation = stations.firstOrNull()?.name ?: ""
                val lastStation = stations.lastOrNull()?.name ?: ""
                
                if (firstStation.isNotEmpty() && lastStation.isNotEmpty()) {
                    "$firstStation → $lastStation"
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }
    
    // 根据UID查询公交线路详情
    fun queryLineDetailByUid(uid: String, city: String, callback: (BusRouteDetail?) -> Unit) {
        try {
            // A blank UID reports null at once rather than being passed to the SDK.
            if (uid.isBlank()) {
                Log.w("BusRouteRepository", "UID为空，无法查询公交线路详情")
                callback(null)
                return
            }
            
            // This replaces the shared bus line listener, including one installed by
            // getBusLineDirection, until the periodic search sets that one again.
            busLineSearch?.setOnGetBusLineSearchResultListener(object : OnGetBusLineSearchResultListener {
                override fun onGetBusLineResult(result: BusLineResult?) {
                    if (result?.error == SearchResult.ERRORNO.NO_ERROR) {
                        val busRouteDetail = BusRouteParser.parse(result)
                        callback(busRouteDetail)
                    } else {
                        callback(null)
                    }
                }
            })
            
            // The callback is answered with null before this method returns, and searchBusRoute's
            // counting relies on each call invoking the callback at least once.
            Log.d("BusRouteRepository", "百度地图SDK不支持通过UID搜索线路详情，跳过: $uid")
            callback(null)
        } catch (e: Exception) {
            Log.e("BusRouteRepository", "搜索公交线路详情异常: ${e.message}", e)
            callback(null)
        }
    }
    
    /**
     * Searches city POIs by keyword and keeps those whose name contains the keyword or "路". It
     * then collects a detail for each through queryLineDetailByUid and resumes once every kept POI
     * has answered.
     */
    suspend fun searchBusRoute(keyword: String, city: String): Result<List<BusRouteDetail>> = suspendCancellableCoroutine { continuation ->
        try {
            // Shared by all callbacks of this call; this same list is handed to Result.success.
            val busRouteList = mutableListOf<BusRouteDetail>()
            
            poiSearch?.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiResult(poiResult: PoiResult?) {
                    if (poiResult?.error == SearchResult.ERRORNO.NO_ERROR) {
                        poiResult.allPoi?.let { allPoi ->
                            // 从POI搜索结果中提取公交路线信息
                            val busPoiList = allPoi.filter { poi ->
                                poi.name.contains(keyword) || poi.name.contains("路")
                            }
                            
                            if (busPoiList.isNotEmpty()) {
                                // 统计已返回的查询数量
                                var responseCount = 0
                                // 根据POI的UID查询具体路线详情
                                busPoiList.forEach { poi ->
                                    queryLineDetailByUid(poi.uid, city) { busRouteDetail ->
                                        responseCount++
                                        if (busRouteDetail != null) {
                                            busRouteList.add(busRouteDetail)
                                        }
                                        // Resumes when the count equals the number of kept POIs.
                                        // queryLineDetailByUid answers synchronously here, so with
                                        // three kept POIs the third callback brings the count to 3
                                        // and resumes with the details collected so far, possibly
                                        // none. Any later callback pushes the count past the size
                                        // and is ignored.
                                        if (responseCount == busPoiList.size && continuation.isActive) {
                                            continuation.resume(Result.success(busRouteList))
                                        }
                                    }
                                }
                            } else if (continuation.isActive) {
                                continuation.resume(Result.failure(Exception("未找到相关公交线路")))
                            }
                        } ?: run {
                            if (continuation.isActive) {
                                continuation.resume(Result.failure(Exception("搜索结果为空")))
                            }
                        }
                    } else if (continuation.isActive) {
                        continuation.resume(Result.failure(Exception("搜索失败")))
                    }
                }
                
                override fun onGetPoiDetailResult(result: PoiDetailResult?) {}
                override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {}
                override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}
            })
            
            // 搜索公交相关POI
            val searchOption = PoiCitySearchOption()
                .city(city)
                .keyword(keyword)
                .pageNum(0)
                .pageCapacity(20)
            
            poiSearch?.searchInCity(searchOption)
            
            // This destroys and replaces the same shared instances as in getBusLineDirection.
            continuation.invokeOnCancellation {
                poiSearch?.destroy()
                busLineSearch?.destroy()
                poiSearch = PoiSearch.newInstance()
                busLineSearch = BusLineSearch.newInstance()
            }
        } catch (e: Exception) {
            if (continuation.isActive) {
                continuation.resume(Result.failure(e))
            }
        }
    }

    
    /**
     * Cancelling first keeps a single job, so a newer direction lookup takes over the searching
     * and the cache from the previous one.
     */
    private fun startPeriodicBusLineSearch(searchOption: BusLineSearchOption, uid: String) {
        cancelPeriodicSearch()
        
        job = scope.launch {
            // Ticks one second apart for Int.MAX_VALUE rounds, so the loop runs until
            // cancelPeriodicSearch, a cancelled direction call or destroy stops the job.
            repeat(Int.MAX_VALUE) {
                try {
                    // Only the listener install and the search request run under the lock; the
                    // result arrives later on the SDK callback, whose cache write takes the lock
                    // separately.
                    mutex.withLock {
                        Log.d("BusRouteRepository", "执行定时搜索 - UID: $uid, 执行次数: ${it + 1}")
                        // If no direction lookup has run yet, the listener already installed is
                        // left unchanged.
                        directionListener?.let { listener -> busLineSearch?.setOnGetBusLineSearchResultListener(listener) }
                        busLineSearch?.searchBusLine(searchOption)
                    }
                    // The delay sits outside the lock, so cache readers are not blocked between
                    // ticks.
                    delay(1000) // 1秒后再次执行
                } catch (e: Exception) {
                    Log.e("BusRouteRepository", "定时搜索异常: ${e.message}", e)
                    delay(1000) // 出错后1秒重试
                }
            }
        }
    }
    
    /**
     * With no job it only logs, since job?.cancel() skips null.
     */
    private fun cancelPeriodicSearch() {
        job?.cancel()
        job = null
        Log.d("BusRouteRepository", "定时搜索已停止")
    }
    
    /**
     * Unlike the cancellation handlers, this nulls both instances instead of replacing them, so
     * later searches through this repository issue no SDK calls.
     */
    fun destroy() {
        cancelPeriodicSearch()
        poiSearch?.destroy()
        busLineSearch?.destroy()
        poiSearch = null
        busLineSearch = null
    }
}
