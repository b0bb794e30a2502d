/*
 * Shows the weather for the fixed city TravelViewModel.CITY_NAME, filling the page in step by
 * step. onCreate sets content that reads four snapshot-state fields, then resolves the city name
 * to an id with WeatherUtils.fetchCityLocation. loadWeather then starts three independent
 * requests, for current weather, air quality and seven days, and each fills its own field. Each
 * block is drawn only once its data is present, so blocks appear as responses arrive, in any
 * order. A failure at any step sets failed, which adds a message above whatever did load.
 */
package com.p.a_b

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.WeatherCityBean
import com.p.a_b.viewmodel.TravelViewModel
import com.p.a_b.weather.TitleBar

/** The weather of TravelViewModel's city: now, air and the next 7 days. */
class WeatherActivity : ComponentActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, WeatherActivity::class.java))
        }
    }

    private var now by mutableStateOf<WeatherBeanInfo.Now?>(null)
    private var air by mutableStateOf<WeatherBeanInfo.Now?>(null)
    private var daily by mutableStateOf<List<WeatherBeanInfo.Weather7D>>(emptyList())
    /**
     * Never reset, so one failed request keeps the message shown even when the other two succeed.
     */
    private var failed by mutableStateOf(false)

    /**
     * runOnUiThread moves the flag write to the main thread, whichever thread the listener calls
     * back on.
     */
    private fun fail() = runOnUiThread { failed = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                TitleBar(TravelViewModel.CITY_NAME) { finish() }
                if (failed) {
                    Text("天气加载失败", modifier = Modifier.padding(20.dp))
                }
                now?.let {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(
                            painter = painterResource(id = WeatherUtils.getBigWeatherIcon(it.text)),
                            contentDescription = it.text,
                            modifier = Modifier.size(120.dp)
                        )
                        // The temperature is shown as the response gives it, followed by a degree
                        // sign.
                        Text("${it.temp}°", fontSize = 40.sp)
                        Text(it.text.orEmpty(), fontSize = 18.sp)
                    }
                }
                air?.let {
                    Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The ImageView is created once. update reads now, so the icon refreshes
                        // when the current weather changes, and its picture comes from that text
                        // rather than from the air data.
                        AndroidView(
                            factory = { context -> ImageView(context) },
                            update = { img -> WeatherUtils.setWeatherIcon(now?.text.orEmpty(), img) },
                            modifier = Modifier.size(24.dp)
                        )
                        Text("空气质量 ${it.aqi} ${it.category}", modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // One row per day, in the order the response lists them.
                daily.forEach { day ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Null fields from the response show as empty text.
                        Text(day.fxDate.orEmpty())
                        Image(
                            painter = painterResource(id = WeatherUtils.getWeatherIcon(day.textDay.orEmpty())),
                            contentDescription = day.textDay,
                            modifier = Modifier.size(24.dp)
                        )
                        Text(day.textDay.orEmpty())
                        Text("${day.tempMin}°~${day.tempMax}°")
                    }
                }
            }
        }
        // Started after setContent; until it answers, the page shows only the title bar.
        WeatherUtils.fetchCityLocation(TravelViewModel.CITY_NAME, object : WeatherUtils.CityLocationListener {
            override fun onSuccess(cityLocation: WeatherCityBean.CityLocation) = loadWeather(cityLocation.id)
            override fun onFail() = fail()
        })
    }

    /**
     * The three requests start together and don't wait on one another, so their callbacks may land
     * in any order.
     */
    private fun loadWeather(cityId: String) {
        WeatherUtils.getWeatherNow(cityId, object : WeatherUtils.WeatherNowListener {
            override fun onSuccess(info: WeatherBeanInfo) { now = info.now }
            override fun onFail() = fail()
        })
        WeatherUtils.getWeatherAirNow(cityId, object : WeatherUtils.WeatherAirListener {
            override fun onSuccess(info: WeatherBeanInfo) { air = info.now }
            override fun onFail() = fail()
        })
        WeatherUtils.getWeather7Day(cityId, object : WeatherUtils.WeatherDailyListener {
            // A missing daily list is stored as empty, so no day rows are drawn.
            override fun onSuccess(info: WeatherBeanInfo) { daily = info.daily.orEmpty() }
            override fun onFail() = fail()
        })
    }
}
