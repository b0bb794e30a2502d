package com.p.a_b.http

/** The answer of geo/v2/city/lookup; only the fields the screens read. */
class WeatherCityBean {
    var code: String? = null
    var location: List<CityLocation>? = null

    class CityLocation {
        var id: String = ""
        var name: String = ""
    }
}
