/*
 * Loads one day's weather for a fixed city in two chained callbacks. The city name is first
 * resolved to a location id, and that id then fetches the 7-day forecast, whose first day is
 * published on weather7D. A failure at either step does nothing, so weather7D keeps its last
 * value, which is null if nothing has loaded.
 */
package com.p.a_b.viewmodel

import androidx.lifecycle.ViewModel
import com.p.a_b.WeatherUtils
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.WeatherCityBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TravelViewModel : ViewModel() {
    companion object {
        /**
         * The lookup always uses this name, never the user's position.
         */
        const val CITY_NAME = "文安"
    }

    private val _weather7D = MutableStateFlow<WeatherBeanInfo.Weather7D?>(null)

    /** Today's entry of the city's 7-day weather; null until it has loaded. */
    val weather7D: StateFlow<WeatherBeanInfo.Weather7D?> = _weather7D

    fun loadWenanWeather() {
        WeatherUtils.fetchCityLocation(CITY_NAME, object : WeatherUtils.CityLocationListener {
            override fun onSuccess(cityLocation: WeatherCityBean.CityLocation) {
                WeatherUtils.getWeather7Day(cityLocation.id, object : WeatherUtils.WeatherDailyListener {
                    override fun onSuccess(info: WeatherBeanInfo) {
                        // If the answer has no daily list or an empty one, weather7D is set back
                        // to null.
                        _weather7D.value = info.daily?.firstOrNull()
                    }

                    override fun onFail() {}
                })
            }

            override fun onFail() {}
        })
    }
}
