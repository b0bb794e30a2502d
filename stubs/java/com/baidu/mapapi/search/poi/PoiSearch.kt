// Stand-in for the Baidu map SDK's PoiSearch: answers city and nearby keyword searches from
// StubData (places by name or tag; in a city also its bus lines by name), paged, and delivers the
// result to the listener on the main looper. Nothing found gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.stub.StubData

class PoiSearch private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetPoiSearchResultListener? = null

    companion object {
        @JvmStatic
        fun newInstance() = PoiSearch()
    }

    fun setOnGetPoiSearchResultListener(listener: OnGetPoiSearchResultListener) { this.listener = listener }

    fun searchInCity(option: PoiCitySearchOption) {
        val city = option.cityName.removeSuffix("市")
        val places = StubData.places.filter { it.city == city && matches(it, option.word) }.map { it.toPoi() }
        val lines = StubData.busLines.filter { it.city == city && it.name.contains(option.word) }.map {
            PoiInfo(it.name, it.uid, it.stations.joinToString(" - ") { s -> s.name }, it.city,
                it.stations.firstOrNull()?.let { s -> LatLng(s.latitude, s.longitude) })
        }
        deliver(places + lines, option.page, option.capacity)
    }

    fun searchNearby(option: PoiNearbySearchOption) {
        val point = option.point ?: return
        fun distance(p: StubData.Place) = StubData.distanceMeters(point.latitude, point.longitude, p.latitude, p.longitude)
        val found = StubData.places.filter { matches(it, option.word) && distance(it) <= option.radiusMeters }
            .sortedBy { distance(it) }.map { it.toPoi() }
        deliver(found, option.page, option.capacity)
    }

    /** After destroy, results still on their way are dropped. */
    fun destroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    private fun matches(place: StubData.Place, keyword: String) =
        place.name.contains(keyword) || place.tags.any { it.contains(keyword) }

    private fun StubData.Place.toPoi() = PoiInfo(name, uid, address, city, LatLng(latitude, longitude))

    private fun deliver(found: List<PoiInfo>, page: Int, capacity: Int) {
        val pois = found.drop(page * capacity).take(capacity)
        val result = if (pois.isEmpty()) PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                     else PoiResult(SearchResult.ERRORNO.NO_ERROR, pois)
        handler.post { listener?.onGetPoiResult(result) }
    }
}
