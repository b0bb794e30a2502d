// Stand-in for the Baidu map SDK's route-planning search (RoutePlanSearch and its listener).
// Routes are worked out here from the two points: walking, cycling and driving cover the
// great-circle distance at a speed for each mode; transit rides a bus line of StubData that has a
// stop near each end. Results reach the listener on the main looper, as the SDK's do.
package com.baidu.mapapi.search.route

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.stub.StubData
import kotlin.math.abs
import kotlin.math.roundToInt

interface OnGetRoutePlanResultListener {
    fun onGetWalkingRouteResult(result: WalkingRouteResult?)
    fun onGetBikingRouteResult(result: BikingRouteResult?)
    fun onGetDrivingRouteResult(result: DrivingRouteResult?)
    fun onGetTransitRouteResult(result: TransitRouteResult?)
}

class RoutePlanSearch private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetRoutePlanResultListener? = null

    companion object {
        // Speeds in metres per second: 5, 15, 30 and 20 km/h.
        private const val WALK_SPEED = 5 / 3.6
        private const val BIKE_SPEED = 15 / 3.6
        private const val DRIVE_SPEED = 30 / 3.6
        private const val BUS_SPEED = 20 / 3.6
        /** The farthest a stop may lie from an end to be walked to. */
        private const val NEAR_STOP_METERS = 1000.0

        @JvmStatic
        fun newInstance() = RoutePlanSearch()
    }

    fun setOnGetRoutePlanResultListener(listener: OnGetRoutePlanResultListener) {
        this.listener = listener
    }

    fun walkingSearch(option: WalkingRoutePlanOption) = deliver {
        it.onGetWalkingRouteResult(WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, direct(option, WALK_SPEED, ::WalkingRouteLine)))
    }

    fun bikingSearch(option: BikingRoutePlanOption) = deliver {
        it.onGetBikingRouteResult(BikingRouteResult(SearchResult.ERRORNO.NO_ERROR, direct(option, BIKE_SPEED, ::BikingRouteLine)))
    }

    fun drivingSearch(option: DrivingRoutePlanOption) = deliver {
        it.onGetDrivingRouteResult(DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, direct(option, DRIVE_SPEED, ::DrivingRouteLine)))
    }

    fun transitSearch(option: TransitRoutePlanOption) = deliver {
        val lines = transitLines(option.mFrom.location, option.mTo.location)
        val error = if (lines.isEmpty()) SearchResult.ERRORNO.RESULT_NOT_FOUND else SearchResult.ERRORNO.NO_ERROR
        it.onGetTransitRouteResult(TransitRouteResult(error, lines))
    }

    fun destroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    private fun deliver(answer: (OnGetRoutePlanResultListener) -> Unit): Boolean {
        handler.post { listener?.let(answer) }
        return true
    }

    private fun distance(a: LatLng, lat: Double, lng: Double) =
        StubData.distanceMeters(a.latitude, a.longitude, lat, lng)

    private fun <L> direct(option: RoutePlanOption<*>, speed: Double, line: (Int, Int) -> L): List<L> {
        val to = option.mTo.location
        val meters = distance(option.mFrom.location, to.latitude, to.longitude)
        return listOf(line(meters.roundToInt(), (meters / speed).roundToInt()))
    }

    private fun walk(meters: Double) = TransitStep(meters.roundToInt(), (meters / WALK_SPEED).roundToInt(), null, null)

    /** One route per bus line with a stop near each end (boarding in either direction), fastest first. */
    private fun transitLines(from: LatLng, to: LatLng): List<TransitRouteLine> =
        StubData.busLines.mapNotNull { line ->
            val stops = line.stations
            val board = stops.indices.minByOrNull { distance(from, stops[it].latitude, stops[it].longitude) }
                ?: return@mapNotNull null
            val alight = stops.indices.minBy { distance(to, stops[it].latitude, stops[it].longitude) }
            val walkIn = distance(from, stops[board].latitude, stops[board].longitude)
            val walkOut = distance(to, stops[alight].latitude, stops[alight].longitude)
            if (board == alight || walkIn > NEAR_STOP_METERS || walkOut > NEAR_STOP_METERS) return@mapNotNull null
            val ride = (minOf(board, alight) until maxOf(board, alight)).sumOf {
                StubData.distanceMeters(stops[it].latitude, stops[it].longitude, stops[it + 1].latitude, stops[it + 1].longitude)
            }
            val steps = listOf(
                walk(walkIn),
                TransitStep(ride.roundToInt(), (ride / BUS_SPEED).roundToInt(), VehicleInfo(line.name, abs(alight - board)),
                    RouteNode(stops[board].name)),
                walk(walkOut)
            )
            TransitRouteLine(steps.sumOf { it.distance }, steps.sumOf { it.duration }, steps)
        }.sortedBy { it.duration }
}
