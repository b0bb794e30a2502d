/*
 * Keeps the state of a from-to route page in Compose snapshot state and exposes it as one
 * BusUiState through uiState: both ends, the chosen transport mode, a loading flag and the routes
 * for every mode. When both ends carry coordinates, refreshAllRoutes runs one Baidu route-plan
 * search per mode at once. Each search goes through plan, which wraps the callback search in a
 * suspending call and maps its lines to BusRoute, DriveRoute, RideRoute or WalkRoute items.
 * Results are stored by mode index, so TRANSPORT_MODES, the when in plan and routeItems all rely
 * on the same order.
 */
package com.app.transit.bus.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.app.transit.bus.repository.BaiduLocationRepository
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RouteResult
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRoutePlanOption
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.p.a_b.bus.TagType
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 到这去：起终点、交通方式与四种方式的路线。路线来自百度路线规划检索，每种方式一次检索。
 */
class BusRouteViewModel(application: Application) : AndroidViewModel(application) {

    /** 路线的一端；坐标为 null 表示尚未设定 */
    private data class End(val text: String = "", val latitude: Double? = null, val longitude: Double? = null) {
        /**
         * Non-null only when both coordinates are set; an end with text alone, such as after a
         * failed fix, counts as unset.
         */
        val location get() = if (latitude != null && longitude != null) LatLng(latitude, longitude) else null
    }

    private val locationRepository = BaiduLocationRepository(application)
    /**
     * Bumped by updateLocation so that each pick changes the key, even when the same place is
     * picked twice, and the page's LaunchedEffect(routeKey) runs again.
     */
    private var routeKey by mutableIntStateOf(0)
    private var hasPickedLocation by mutableStateOf(false)
    private var isFromLocation by mutableStateOf(false)
    private var from by mutableStateOf(End())
    private var to by mutableStateOf(End())
    private var isLoading by mutableStateOf(false)
    private var isFromEditable by mutableStateOf(true)
    private var currentCity by mutableStateOf("北京")
    private var selectedMode by mutableIntStateOf(0)
    private var departureTime by mutableLongStateOf(0L)
    /** 按 transportModes 的下标存放各方式的路线 */
    private var routes by mutableStateOf(List(TRANSPORT_MODES.size) { emptyList<Any>() })
    private var searchJob: Job? = null

    /**
     * Builds a new snapshot on every read, so reading it in composition subscribes to all copied
     * fields. resultCount adds up the routes of all four modes, not only the selected one.
     */
    val uiState: BusUiState
        get() = BusUiState(
            routeKey, hasPickedLocation, isFromLocation,
            from.text, from.latitude, from.longitude, to.text, to.latitude, to.longitude,
            isLoading, isFromEditable, currentCity, TRANSPORT_MODES, selectedMode,
            "全部", departureTime, "时间最短", routes.sumOf { it.size }
        )

    fun setDestination(latitude: Double, longitude: Double, name: String) {
        to = End(name, latitude, longitude)
    }

    fun setTransportMode(index: Int, search: Boolean = true) {
        selectedMode = index
        if (search) searchRoutes()
    }

    fun selectTransportMode(index: Int) {
        selectedMode = index
    }

    /** 以定位结果为起点，定位后检索路线 */
    fun useMyLocationAsStart() {
        // Loading starts before the fix. On success refreshAllRoutes takes over the flag; on
        // failure it is cleared here.
        isLoading = true
        viewModelScope.launch {
            locationRepository.getCurrentLocation()
                .onSuccess { location ->
                    from = End("我的位置", location.latitude, location.longitude)
                    currentCity = location.city
                    isFromEditable = false
                    refreshAllRoutes()
                }
                .onFailure {
                    from = End("定位失败，请选择起点")
                    isLoading = false
                }
        }
    }

    /** 搜索页选中的地点：记下后由页面的 LaunchedEffect(routeKey) 推回对应一端并刷新路线 */
    fun updateLocation(isFromLocation: Boolean, name: String, latitude: Double, longitude: Double) {
        if (isFromLocation) from = End(name, latitude, longitude) else to = End(name, latitude, longitude)
        this.isFromLocation = isFromLocation
        hasPickedLocation = true
        routeKey++
    }

    fun updateFromLocation(text: String, latitude: Double?, longitude: Double?, autoRefresh: Boolean = true) {
        from = End(text, latitude, longitude)
        if (autoRefresh) refreshAllRoutes()
    }

    fun updateToLocation(text: String, latitude: Double?, longitude: Double?, autoRefresh: Boolean = true) {
        to = End(text, latitude, longitude)
        if (autoRefresh) refreshAllRoutes()
    }

    fun inputSectionFromChange(text: String) {
        from = from.copy(text = text)
    }

    fun inputSectionToChange(text: String) {
        to = to.copy(text = text)
    }

    fun swapLocations() {
        // also runs after the old to has been read: inside the block, to takes the old from, and
        // then from gets the old to.
        from = to.also { to = from }
        isFromEditable = !isFromEditable
        refreshAllRoutes()
    }

    fun searchRoutes() = refreshAllRoutes()

    /** 四种方式各检索一次；缺起点或终点时清空路线 */
    fun refreshAllRoutes() {
        // Cancelling first keeps an older search from writing its routes over these ones; its
        // pending searches are destroyed through invokeOnCancellation in plan.
        searchJob?.cancel()
        val start = from.location
        val end = to.location
        // If either end lacks coordinates, every mode's list is emptied and no search runs.
        if (start == null || end == null) {
            routes = List(TRANSPORT_MODES.size) { emptyList() }
            isLoading = false
            return
        }
        isLoading = true
        searchJob = viewModelScope.launch {
            // awaitAll returns the four concurrent plans in index order, so routes[i] belongs to
            // TRANSPORT_MODES[i]. A failed plan yields an empty list, not an exception.
            routes = TRANSPORT_MODES.indices.map { async { plan(it, start, end) } }.awaitAll()
            // The route list is rebuilt when departureTime changes, so every search gets a later one.
            departureTime = maxOf(System.currentTimeMillis(), departureTime + 1)
            isLoading = false
        }
    }

    /** 当前方式的路线；下标越界时为空 */
    fun routeItems(): List<Any> = routes.getOrNull(selectedMode).orEmpty()

    /**
     * Wraps the callback search as a suspend call. Each call creates one RoutePlanSearch and
     * starts one search chosen by mode, and the callback for that search resumes the coroutine.
     */
    private suspend fun plan(mode: Int, start: LatLng, end: LatLng): List<Any> = suspendCancellableCoroutine { cont ->
        val search = RoutePlanSearch.newInstance()
        // Shared by all four callbacks: the search is destroyed before resuming, and a null result
        // or any error code yields an empty list.
        fun <R : RouteResult<*>> done(result: R?, items: (R) -> List<Any>) {
            search.destroy()
            cont.resume(if (result?.error == SearchResult.ERRORNO.NO_ERROR) items(result) else emptyList())
        }
        search.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            // Only steps with vehicleInfo count as rides. The title chains them with →, the fare
            // uses their summed distance, and the stop tag uses their summed passStationNum.
            override fun onGetTransitRouteResult(result: TransitRouteResult?) = done(result) { r ->
                r.routeLines.map { line ->
                    val rides = line.allStep.filter { it.vehicleInfo != null }
                    // Fare example: rides of 8000 m and 6000 m sum to 14000, and (14000 - 10000 +
                    // 4999) / 5000 = 1, so the fare is 2 + 1 = 3元.
                    BusRoute(
                        rides.joinToString("→") { "${it.vehicleInfo!!.title} · ${it.entrance?.title}上车" },
                        listOf(
                            RouteTag(TagType.TIME, duration(line.duration)),
                            RouteTag(TagType.COST, "${busFare(rides.sumOf { it.distance })}元"),
                            RouteTag(TagType.FREQUENCY, "${rides.sumOf { it.vehicleInfo!!.passStationNum }}站")
                        )
                    )
                }
            }
            override fun onGetDrivingRouteResult(result: DrivingRouteResult?) = done(result) { r ->
                r.routeLines.map {
                    // Taxi fare example: 8000 m gives 13 + 5 × 2.3 = 24.5, which Math.round turns
                    // into 25元; any distance up to 3000 m stays at 13元.
                    DriveRoute(duration(it.duration), "全程${distance(it.distance)}",
                        listOf(RouteTag(TagType.COST, "打车约${taxiFare(it.distance)}元")))
                }
            }
            override fun onGetBikingRouteResult(result: BikingRouteResult?) = done(result) { r ->
                r.routeLines.map { RideRoute(duration(it.duration), "全程${distance(it.distance)}") }
            }
            override fun onGetWalkingRouteResult(result: WalkingRouteResult?) = done(result) { r ->
                r.routeLines.map { WalkRoute(duration(it.duration), "全程${distance(it.distance)}") }
            }
        })
        // Cancellation before any callback arrives destroys the search here instead of in done.
        cont.invokeOnCancellation { search.destroy() }
        val fromNode = PlanNode.withLocation(start)
        val toNode = PlanNode.withLocation(end)
        // The branch order must match TRANSPORT_MODES: 0 is transit, 1 driving, 2 biking, and any
        // other index walking.
        when (mode) {
            0 -> search.transitSearch(TransitRoutePlanOption().from(fromNode).to(toNode))
            1 -> search.drivingSearch(DrivingRoutePlanOption().from(fromNode).to(toNode))
            2 -> search.bikingSearch(BikingRoutePlanOption().from(fromNode).to(toNode))
            else -> search.walkingSearch(WalkingRoutePlanOption().from(fromNode).to(toNode))
        }
    }

    companion object {
        /** 下标与 TransportModeMapper.toModeIndex 一致 */
        val TRANSPORT_MODES = listOf("公交", "驾车", "骑行", "步行")

        /** 约 N 分钟，满 1 小时写作 H 小时 M 分钟 */
        private fun duration(seconds: Int): String {
            // Rounds up to whole minutes, with a minimum of 1: 0 s gives 约1分钟, 61 s gives 2
            // minutes, and 3700 s gives 62 minutes, written 约1小时2分钟.
            val minutes = maxOf(1, (seconds + 59) / 60)
            return if (minutes < 60) "约${minutes}分钟" else "约${minutes / 60}小时${minutes % 60}分钟"
        }

        /**
         * Below 1000 m the result is whole metres, otherwise kilometres to one decimal: 850 gives
         * 850米 and 2340 gives 2.3公里.
         */
        private fun distance(meters: Int) = if (meters < 1000) "${meters}米" else "%.1f公里".format(meters / 1000.0)

        /** 公交票价：10 公里内 2 元，之后每 5 公里加 1 元 */
        private fun busFare(meters: Int) = 2 + maxOf(0, (meters - 10000 + 4999) / 5000)

        /** 出租车：3 公里内 13 元，之后每公里 2.3 元 */
        private fun taxiFare(meters: Int) = Math.round(13 + maxOf(0.0, (meters - 3000) / 1000.0) * 2.3)
    }
}
