// Stand-in data behind the Baidu map SDK stand-ins (POI search, bus-line search, route planning):
// the places and bus lines that Baidu's servers would know, read from baidu_stub_data.json.
package com.baidu.mapapi.stub

import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object StubData {
    data class Place(val uid: String, val name: String, val city: String, val address: String,
                     val latitude: Double, val longitude: Double, val tags: List<String>)
    data class Station(val name: String, val latitude: Double, val longitude: Double)
    data class BusLine(val uid: String, val name: String, val city: String, val stations: List<Station>)

    private val json: JSONObject by lazy {
        JSONObject(StubData::class.java.getResourceAsStream("/baidu_stub_data.json")!!.reader(Charsets.UTF_8).readText())
    }

    private fun <T> JSONArray.map(f: (JSONObject) -> T): List<T> = (0 until length()).map { f(getJSONObject(it)) }

    val places: List<Place> by lazy {
        json.getJSONArray("places").map { p ->
            Place(p.getString("uid"), p.getString("name"), p.getString("city"), p.getString("address"),
                p.getDouble("latitude"), p.getDouble("longitude"),
                p.getJSONArray("tags").let { t -> (0 until t.length()).map { t.getString(it) } })
        }
    }

    val busLines: List<BusLine> by lazy {
        json.getJSONArray("busLines").map { l ->
            BusLine(l.getString("uid"), l.getString("name"), l.getString("city"),
                l.getJSONArray("stations").map { Station(it.getString("name"), it.getDouble("latitude"), it.getDouble("longitude")) })
        }
    }

    /** Great-circle (haversine) distance in metres. */
    fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371008.8 * asin(sqrt(a))
    }
}
