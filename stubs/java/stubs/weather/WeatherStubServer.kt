// Stands in for the QWeather-style weather API that NetClient calls (geo/v2/city/lookup,
// v7/weather/now, v7/weather/7d, v7/air/now): a local HTTP server answering from the cities in
// weather_stub_data.json. Point NetClient at it with the system property "weather.host".
package stubs.weather

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate

object WeatherStubServer {
    private var server: HttpServer? = null

    private val cities: List<JsonObject> by lazy {
        val text = javaClass.getResource("/weather_stub_data.json")!!.readText()
        JsonParser.parseString(text).asJsonObject.getAsJsonArray("cities").map { it.asJsonObject }
    }

    /** Starts the server on a free port of 127.0.0.1 and returns its base url, ending in "/". */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
            val bytes = answer(exchange.requestURI.path, query["location"].orEmpty()).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The API's answer: code "200" with the data asked for, or code "404" for an unknown city or id. */
    private fun answer(path: String, location: String): JsonObject {
        val city = cities.firstOrNull { it["location"].asJsonObject["id"].asString == location }
        val data: Pair<String, JsonElement>? = when (path) {
            "/geo/v2/city/lookup" -> {
                val found = JsonArray()
                cities.filter { it["location"].asJsonObject["name"].asString == location }
                    .forEach { found.add(it["location"]) }
                if (found.isEmpty) null else "location" to found
            }
            "/v7/weather/now" -> city?.let { "now" to it["now"] }
            "/v7/air/now" -> city?.let { "now" to it["air"] }
            "/v7/weather/7d" -> city?.let { "daily" to dated(it.getAsJsonArray("daily")) }
            else -> null
        }
        return JsonObject().apply {
            addProperty("code", if (data == null) "404" else "200")
            data?.let { add(it.first, it.second) }
        }
    }

    /** The city's days, each given its date counted from today. */
    private fun dated(days: JsonArray): JsonArray {
        val today = LocalDate.now()
        val out = JsonArray()
        days.forEachIndexed { i, day ->
            out.add(day.deepCopy().asJsonObject.apply { addProperty("fxDate", today.plusDays(i.toLong()).toString()) })
        }
        return out
    }
}
