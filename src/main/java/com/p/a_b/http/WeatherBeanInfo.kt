package com.p.a_b.http

/**
 * One answer of v7/weather/now, v7/weather/7d or v7/air/now; only the fields the screens read.
 * "now" holds temp/text for the weather and aqi/category for the air.
 */
class WeatherBeanInfo {
    var code: String? = null
    var now: Now? = null
    var daily: List<Weather7D>? = null

    class Now {
        var temp: String? = null
        var text: String? = null
        var aqi: String? = null
        var category: String? = null
    }

    class Weather7D {
        var fxDate: String? = null
        var tempMax: String? = null
        var tempMin: String? = null
        var textDay: String? = null
    }
}
