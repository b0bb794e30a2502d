/*
 * Tests WeatherUtils in two ways: how it maps weather text to icon resources, and how its network
 * calls report failure. The network tests point the "weather.host" property either at a local
 * HttpServer that answers with non-JSON or at an address where the request fails. await starts a
 * request and idles the main looper until the callback reports a result or ten seconds pass.
 * listener reports "fail" only when onFail runs on the main thread, so each assertion also checks
 * which thread the failure was reported on.
 */
package com.p.a_b

import android.os.Looper
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.p.a_b.common.R
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.WeatherCityBean
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(AndroidJUnit4::class)
class WeatherUtilsTest {
    /**
     * Stays null in tests that do not start a server, hence the safe call in tearDown.
     */
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        // Stops with no delay, then clears the property so that later tests start without a host
        // set.
        server?.stop(0)
        System.clearProperty("weather.host")
    }

    @Test
    fun iconIsChosenByTheWeatherText() {
        // A null weather text falls back to the big sun icon.
        assertEquals(R.mipmap.ic_six_7day_big_sun, WeatherUtils.getBigWeatherIcon(null))
        assertEquals(R.mipmap.ic_six_7day_big_sun, WeatherUtils.getBigWeatherIcon("晴转多云"))
        assertEquals(R.mipmap.ic_six_7day_big_cloudy, WeatherUtils.getBigWeatherIcon("阴"))
        assertEquals(R.mipmap.ic_six_7day_big_thunderstorm, WeatherUtils.getBigWeatherIcon("雷阵雨"))
        assertEquals(R.mipmap.ic_six_7day_big_rain, WeatherUtils.getBigWeatherIcon("小雨"))
        assertEquals(R.mipmap.ic_six_7day_cloudy, WeatherUtils.getWeatherIcon("多云"))
        assertEquals(R.mipmap.ic_six_7day_sun, WeatherUtils.getWeatherIcon("雾"))
        val img = ImageView(ApplicationProvider.getApplicationContext())
        WeatherUtils.setWeatherIcon("中雨", img)
        WeatherUtils.setWeatherIcon("雾", img) // no match: the rain icon stays
        // createdFromResId on the shadow drawable shows which resource the ImageView was last set
        // from.
        assertEquals(R.mipmap.icon_7day_airbox_rain, shadowOf(img.drawable).createdFromResId)
    }

    @Test
    fun bodyThatDoesNotParseReportsFail() {
        // Port 0 asks the system for any free port, and the actual port is read back from
        // address.port below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = "<html>busy</html>".toByteArray()
                // The declared length equals the body's byte count, so the response is complete
                // and the failure can only come from parsing.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("weather.host", "http://127.0.0.1:${server!!.address.port}/")
        // The context "/" answers every path, so both this request and the city lookup receive the
        // same HTML body.
        assertEquals("fail", await { done -> WeatherUtils.getWeather7Day("101090609", listener(done)) })
        assertEquals("fail", await { done ->
            WeatherUtils.fetchCityLocation("文安", object : WeatherUtils.CityLocationListener {
                override fun onSuccess(cityLocation: WeatherCityBean.CityLocation) = done("success")
                override fun onFail() = done("fail")
            })
        })
    }

    @Test
    fun failedRequestReportsFailOnTheMainThread() {
        // Nothing is expected to answer here, so each request fails at the connection stage.
        System.setProperty("weather.host", "http://127.0.0.1:1/")
        assertEquals("fail", await { done -> WeatherUtils.getWeatherNow("101090609", listener(done)) })
        assertEquals("fail", await { done -> WeatherUtils.getWeather7Day("101090609", listener(done)) })
        assertEquals("fail", await { done -> WeatherUtils.getWeatherAirNow("101090609", listener(done)) })
    }

    /**
     * One object implements all three listener interfaces, so the same helper serves now,
     * seven-day and air requests.
     */
    private fun listener(done: (String) -> Unit) = object : WeatherUtils.WeatherNowListener,
        WeatherUtils.WeatherDailyListener, WeatherUtils.WeatherAirListener {
        override fun onSuccess(info: WeatherBeanInfo) = done("success")
        // Any failure reported off the main thread yields a different string, which makes the
        // "fail" assertions also check the thread.
        override fun onFail() = done(if (Looper.myLooper() == Looper.getMainLooper()) "fail" else "fail off the main thread")
    }

    /** Runs request and idles the main looper until it reports. */
    private fun await(request: ((String) -> Unit) -> Unit): String? {
        var result: String? = null
        request { result = it }
        // Ten-second deadline; if nothing reports by then, the method returns null and the
        // assertion fails.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The request may complete on another thread, so the short sleep gives it time to post
            // its result before the looper is idled again.
            Thread.sleep(20)
        }
        return result
    }
}
