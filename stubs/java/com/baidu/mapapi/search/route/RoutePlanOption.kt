// Stand-in for the Baidu map SDK's route-planning request types (PlanNode and the
// walking/biking/driving/transit plan options): only the members the app calls.
package com.baidu.mapapi.search.route

import com.baidu.mapapi.model.LatLng

/** A start or end of a route plan, given by its coordinates. */
class PlanNode private constructor(val location: LatLng) {
    companion object {
        @JvmStatic
        fun withLocation(location: LatLng) = PlanNode(location)
    }
}

abstract class RoutePlanOption<T : RoutePlanOption<T>> {
    lateinit var mFrom: PlanNode
    lateinit var mTo: PlanNode

    @Suppress("UNCHECKED_CAST")
    fun from(node: PlanNode): T = apply { mFrom = node } as T

    @Suppress("UNCHECKED_CAST")
    fun to(node: PlanNode): T = apply { mTo = node } as T
}

class WalkingRoutePlanOption : RoutePlanOption<WalkingRoutePlanOption>()
class BikingRoutePlanOption : RoutePlanOption<BikingRoutePlanOption>()
class DrivingRoutePlanOption : RoutePlanOption<DrivingRoutePlanOption>()
class TransitRoutePlanOption : RoutePlanOption<TransitRoutePlanOption>()
