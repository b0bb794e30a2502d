// Stand-in for the Baidu map SDK's POI search options: a keyword search within a city, and a
// keyword search within a radius (metres) of a point; both paged (page number from 0).
package com.baidu.mapapi.search.poi

import com.baidu.mapapi.model.LatLng

class PoiCitySearchOption {
    internal var cityName = ""
    internal var word = ""
    internal var page = 0
    internal var capacity = 10

    fun city(city: String) = apply { cityName = city }
    fun keyword(keyword: String) = apply { word = keyword }
    fun pageNum(pageNum: Int) = apply { page = pageNum }
    fun pageCapacity(pageCapacity: Int) = apply { capacity = pageCapacity }
}

class PoiNearbySearchOption {
    internal var point: LatLng? = null
    internal var radiusMeters = 1000
    internal var word = ""
    internal var page = 0
    internal var capacity = 10

    fun location(location: LatLng) = apply { point = location }
    fun radius(radius: Int) = apply { radiusMeters = radius }
    fun keyword(keyword: String) = apply { word = keyword }
    fun pageNum(pageNum: Int) = apply { page = pageNum }
    fun pageCapacity(pageCapacity: Int) = apply { capacity = pageCapacity }
}
