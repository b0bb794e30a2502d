// Stand-in for the Baidu map SDK's PoiInfo: one place (or bus line) found by a POI search.
package com.baidu.mapapi.search.core

import com.baidu.mapapi.model.LatLng

class PoiInfo(
    val name: String,
    val uid: String,
    val address: String,
    val city: String,
    val location: LatLng?
)
