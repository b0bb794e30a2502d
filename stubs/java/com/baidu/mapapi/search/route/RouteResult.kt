// Stand-in for the Baidu map SDK's route-planning results (route results, route lines, transit
// steps, their stops and the vehicle taken): only the members the app reads.
package com.baidu.mapapi.search.route

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.core.SearchResult.ERRORNO

/** distance in metres, duration in seconds */
open class RouteLine(val distance: Int, val duration: Int)

class WalkingRouteLine(distance: Int, duration: Int) : RouteLine(distance, duration)
class BikingRouteLine(distance: Int, duration: Int) : RouteLine(distance, duration)
class DrivingRouteLine(distance: Int, duration: Int) : RouteLine(distance, duration)
class TransitRouteLine(distance: Int, duration: Int, val allStep: List<TransitStep>) : RouteLine(distance, duration)

/** One leg of a transit route: a walk (no vehicle, no entrance) or a ride on a bus line boarded at entrance. */
class TransitStep(val distance: Int, val duration: Int, val vehicleInfo: VehicleInfo?, val entrance: RouteNode?)

class RouteNode(val title: String)

class VehicleInfo(val title: String, val passStationNum: Int)

open class RouteResult<L : RouteLine>(error: ERRORNO, val routeLines: List<L>) : SearchResult(error)

class WalkingRouteResult(error: ERRORNO, lines: List<WalkingRouteLine>) : RouteResult<WalkingRouteLine>(error, lines)
class BikingRouteResult(error: ERRORNO, lines: List<BikingRouteLine>) : RouteResult<BikingRouteLine>(error, lines)
class DrivingRouteResult(error: ERRORNO, lines: List<DrivingRouteLine>) : RouteResult<DrivingRouteLine>(error, lines)
class TransitRouteResult(error: ERRORNO, lines: List<TransitRouteLine>) : RouteResult<TransitRouteLine>(error, lines)
