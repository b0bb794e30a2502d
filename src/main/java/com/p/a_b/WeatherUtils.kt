/*
 * Turns weather description text into icon resources and wraps NetClient's weather requests,
 * parsing each JSON reply into a bean before telling a listener. The three icon methods check the
 * same keywords in the same order and stop at the first match. fetchCityLocation hands the first
 * matching location to its listener directly from the network callback. The three weather methods
 * build an endpoint, call NetClient.requestWeather, and send both parsing and every listener call
 * through doOnMainThreadIdle.
 */
package com.p.a_b

import android.widget.ImageView
import com.p.a_b.common.R
import com.p.a_b.http.WeatherBeanInfo
import com.p.a_b.http.WeatherCityBean
import com.p.a_b.http.doOnMainThreadIdle
import json.JsonUtils

/**
 * Weather request helpers. Each listener hears onSuccess with parsed data or onFail.
 */
class WeatherUtils {
    interface CityLocationListener {
        fun onSuccess(cityLocation: WeatherCityBean.CityLocation)
        fun onFail()
    }

    interface WeatherDailyListener {
        fun onSuccess(info: WeatherBeanInfo)
        fun onFail()
    }

    interface WeatherNowListener {
        fun onSuccess(info: WeatherBeanInfo)
        fun onFail()
    }

    interface WeatherAirListener {
        fun onSuccess(info: WeatherBeanInfo)
        fun onFail()
    }

    companion object {
        /**
         * Null or empty text returns the sun icon before any check. Order decides mixed text:
         * "雷阵雨" contains both 雷 and 雨, and 雷 is checked first, so it gives the thunderstorm icon.
         * "多云转晴" gives the sun icon because 晴 is checked before 多云. Text with no keyword also
         * falls back to the sun icon.
         */
        fun getBigWeatherIcon(weatherMsg: String?): Int {
            if (weatherMsg.isNullOrEmpty()) return R.mipmap.ic_six_7day_big_sun
            return when {
                weatherMsg.contains("晴") -> R.mipmap.ic_six_7day_big_sun
                weatherMsg.contains("阴") || weatherMsg.contains("多云") -> R.mipmap.ic_six_7day_big_cloudy
                weatherMsg.contains("雷") -> R.mipmap.ic_six_7day_big_thunderstorm
                weatherMsg.contains("雨") -> R.mipmap.ic_six_7day_big_rain
                else -> R.mipmap.ic_six_7day_big_sun
            }
        }

        /**
         * Uses the same keyword order as getBigWeatherIcon but takes non-null text. An empty
         * string matches nothing and gets the sun icon.
         */
        fun getWeatherIcon(weatherMsg: String): Int {
            return when {
                weatherMsg.contains("晴") -> R.mipmap.ic_six_7day_sun
                weatherMsg.contains("阴") || weatherMsg.contains("多云") -> R.mipmap.ic_six_7day_cloudy
                weatherMsg.contains("雷") -> R.mipmap.ic_six_7day_thunderstorm
                weatherMsg.contains("雨") -> R.mipmap.ic_six_7day_rain
                else -> R.mipmap.ic_six_7day_sun
            }
        }

        /**
         * With no else branch, text that matches no keyword leaves the ImageView showing whatever
         * image it had before.
         */
        fun setWeatherIcon(weatherMsg: String, img: ImageView) {
            when {
                weatherMsg.contains("晴") -> img.setImageResource(R.mipmap.icon_7day_airbox_sun)
                weatherMsg.contains("阴") || weatherMsg.contains("多云") -> img.setImageResource(R.mipmap.icon_7day_airbox_cloudy)
                weatherMsg.contains("雷") -> img.setImageResource(R.mipmap.icon_7day_airbox_thunderstorm)
                weatherMsg.contains("雨") -> img.setImageResource(R.mipmap.icon_7day_airbox_rain)
            }
        }

        /**
         * 获取城市ID bean中包含
         */
        fun fetchCityLocation(cityName: String,onCityLocationListener: CityLocationListener){
            // requestCityLookup URL-encodes the cityName.
            NetClient.instance.requestCityLookup(cityName, CityLookupCallback(onCityLocationListener))
        }
        /**
         * Unlike the weather methods below, this callback calls the listener directly, without
         * doOnMainThreadIdle. The listener therefore runs on the thread on which OkHttp delivers
         * enqueued callbacks.
         */
        class CityLookupCallback(private val listener: CityLocationListener) :
            NetClient.NetCallListener {
            override fun onSuccess(data: String) {
                val bean = JsonUtils.fromJson(data, WeatherCityBean::class.java)
                // Only the first location is passed on. A null bean or an empty list is reported as
                // onFail.
                if (bean != null && bean.location != null && bean.location!!.size > 0) {
                    listener.onSuccess(bean.location!![0])
                } else {
                    listener.onFail()
                }
            }

            /**
             * The code and exception are dropped. A network error and a body that breaks off while
             * it is read both reach the listener as a plain onFail.
             */
            override fun onFailure(code: Int, e: Exception) {
                listener.onFail()
            }
        }

        /**
         * 获取7天天气
         */
        fun getWeather7Day(cityID:String,onCityWeatherDailyListener:WeatherDailyListener){
            // requestWeather appends this endpoint to WEATHER_HOST and then adds the location and
            // key query parameters. Unlike the city lookup, cityID is put into the URL without
            // URL-encoding.
            val endPoint = "v7/weather/7d"
            NetClient.instance.requestWeather(endPoint,cityID,object:NetClient.NetCallListener{
                override fun onSuccess(data: String) {
                    // Parsing and listener calls go through doOnMainThreadIdle, as does onFailure
                    // below, so the listener always hears on the main thread.
                    doOnMainThreadIdle({
                        // NetClient passes error-status bodies to onSuccess too. Such a reply
                        // becomes onSuccess or onFail depending only on whether JsonUtils returns
                        // a non-null WeatherBeanInfo.
                        val info = JsonUtils.fromJson(data, WeatherBeanInfo::class.java)
                        if (info != null) {
                            onCityWeatherDailyListener.onSuccess(info)
                        } else {
                            onCityWeatherDailyListener.onFail()
                        }
                    })
                }

                override fun onFailure(code: Int, e: Exception) {
                    doOnMainThreadIdle({ onCityWeatherDailyListener.onFail() })
                }
            })
        }

        /**
         * 获取实时天气
         */
        fun getWeatherNow(cityID:String,onCityWeatherNowListener: WeatherNowListener){
            // Has the same shape as getWeather7Day; only the endpoint differs. The result is
            // parsed into the same WeatherBeanInfo class.
            val endPoint = "v7/weather/now"
            NetClient.instance.requestWeather(endPoint,cityID,object:NetClient.NetCallListener{
                override fun onSuccess(data: String) {
                    doOnMainThreadIdle({
                        val info = JsonUtils.fromJson(data, WeatherBeanInfo::class.java)
                        if (info != null) {
                            onCityWeatherNowListener.onSuccess(info)
                        } else {
                            onCityWeatherNowListener.onFail()
                        }
                    })
                }
                override fun onFailure(code: Int, e: Exception) {
                    doOnMainThreadIdle({ onCityWeatherNowListener.onFail() })
                }
            })
        }

        /**
         * 获取空气天气
         */
        fun getWeatherAirNow(cityId: String,onCityWeatherAirListener:WeatherAirListener){
            // Air data is parsed into the same WeatherBeanInfo class as the weather replies, so
            // the caller must read the fields the air endpoint fills.
            val endPoint = "v7/air/now"
            NetClient.instance.requestWeather(endPoint,cityId,object:NetClient.NetCallListener {
                override fun onSuccess(data: String) {
                   doOnMainThreadIdle({
                       val info = JsonUtils.fromJson(data, WeatherBeanInfo::class.java)
                       if (info != null) {
                           onCityWeatherAirListener.onSuccess(info)
                       } else {
                           onCityWeatherAirListener.onFail()
                       }
                   })
                }
                override fun onFailure(code: Int, e: Exception) {
                    doOnMainThreadIdle({ onCityWeatherAirListener.onFail() })
                }
            })
        }
    }
}
