// Stand-in for the Baidu map SDK's LatLng: a point, latitude first.
package com.baidu.mapapi.model

data class LatLng(val latitude: Double, val longitude: Double)
