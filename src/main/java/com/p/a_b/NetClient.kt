package com.p.a_b

import android.util.Log
import logging.HttpLogInterceptor
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NetClient {
    interface NetCallListener {
        fun onSuccess(data: String)
        fun onFailure(code: Int, e: Exception)
    }

    companion object {
        /**
         * Set once in the companion init, so instance never returns an unset value.
         */
        var shared: NetClient
            private set
        val WEATHER_HOST get() = System.getProperty("weather.host", "https://weather-api.example/")
        const val KEY = "YOUR_API_KEY"
        val instance: NetClient
            get() = shared

        init {
            shared = NetClient()
        }
    }

    /**
     * One client is shared by every request, so all calls share its 120-second connect and read
     * timeouts.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .addInterceptor(HttpLogInterceptor("http==="))
        .build()

    class GeneralCallback(private val listener: NetCallListener) : Callback {
        // Network or IO failures always report code -1.
        override fun onFailure(call: Call, e: IOException) {
            Log.i("http==", "IOException===$e")
            listener.onFailure(-1, e)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // string() consumes the body, so it can be read only once. Any HTTP status reaches
            // onResponse, so error bodies also go to onSuccess.
            // A body that breaks off while it is read is reported as a failure.
            val json = try { response.body?.string() } catch (e: IOException) { return listener.onFailure(-1, e) }
            Log.i("http==", "onResponse===$json")
            // A null body throws here on the OkHttp thread, and the listener is not called.
            listener.onSuccess(json!!)

        }
    }

    class WeatherQueryCallback(private val listener: NetCallListener) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.i("http==", "IOException===$e")
            listener.onFailure(-1, e)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // A body that breaks off while it is read is reported as a failure.
            val json = try { response.body?.string() } catch (e: IOException) { return listener.onFailure(-1, e) }
            Log.i("http==", "onResponse===$json")
            listener.onSuccess(json!!)

        }
    }

    class LocationLookupCallback(private val listener: NetCallListener) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.i("http==", "doWeatherLocationGet ERROR===$e")
            listener.onFailure(-1, e)

        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // A body that breaks off while it is read is reported as a failure.
            val json = try { response.body?.string() } catch (e: IOException) { return listener.onFailure(-1, e) }
            Log.i("http==", "doWeatherLocationGet\u300b\u3009\u300bresponse ERROR===$json")
            listener.onSuccess(json!!)
        }
    }

    fun requestGet(url: String?, callback: NetCallListener) {
        // A null url throws before any request is built.
        val request: Request = Request.Builder().url(url!!)
            .addHeader("Connection", "Keep-Alive")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .get().build()
        client.newCall(request).enqueue(GeneralCallback(callback))
    }

    /**
     * 获取天气
     */
    fun requestWeather(endPoint: String?, cityID: String, callback: NetCallListener) {
        // Example: endPoint "v7/weather/now" and cityID "123" give WEATHER_HOST +
        // "v7/weather/now?location=123&key=" + KEY.
        val request: Request = Request.Builder().url(WEATHER_HOST + endPoint!! + "?location=" + cityID + "&key=" + KEY)
            .addHeader("Connection", "Keep-Alive")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .get()
            .build()
        client.newCall(request).enqueue(WeatherQueryCallback(callback))
    }

    /**
     * 获取城市ID
     */
    fun requestCityLookup(cityName: String?, callback: NetCallListener) {
        // The name is URL-encoded, so "&" or "#" in it stays part of the name. A null cityName is
        // sent as the text "null".
        val request: Request = Request.Builder()
            .url(WEATHER_HOST + "geo/v2/city/lookup?location=" + URLEncoder.encode("$cityName", "UTF-8") + "&key=" + KEY)
            .addHeader("Connection", "Keep-Alive")
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .get()
            .build()
        client.newCall(request).enqueue(LocationLookupCallback(callback))
    }
}
