/*
 * Adds one lazy-list item per route and draws it with the activity's card for its runtime type; an
 * element of any other type produces an empty item.
 */
package com.p.a_b.bus

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.app.transit.bus.viewmodel.BusRoute
import com.app.transit.bus.viewmodel.BusRouteViewModel
import com.app.transit.bus.viewmodel.DriveRoute
import com.app.transit.bus.viewmodel.RideRoute
import com.app.transit.bus.viewmodel.WalkRoute

/**
 * 路线列表项：每条路线用页面上对应方式的卡片显示
 */
fun LazyListScope.busRouteListItems(items: List<Any>, activity: BusRouteActivity, viewModel: BusRouteViewModel) {
    // No keys are given, so items are identified by position.
    items(items) { route ->
        when (route) {
            is BusRoute -> activity.BusRouteItemView(route) {}
            is DriveRoute -> activity.DriveRouteItemView(route) {}
            is RideRoute -> activity.RideRouteItemView(route) {}
            is WalkRoute -> activity.WalkRouteItemView(route) {}
        }
    }
}
