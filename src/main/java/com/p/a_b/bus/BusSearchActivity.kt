/*
 * Lets the user type a keyword, runs a city place search through the map SDK's PoiSearch and lists
 * the places it returns. The answer arrives later in the listener set in onCreate. That listener
 * writes the Compose-observed results state, so SearchScreen recomposes with the rows or with the
 * not-found text. Tapping a row calls pick, which either hands the place back to the caller and
 * finishes, or opens BusRouteActivity. One PoiSearch lives as long as the activity and is
 * destroyed in onDestroy.
 */
package com.p.a_b.bus

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch

/**
 * Place search: a keyword searches places in the city of the current_city extra (北京 when absent).
 * Started for a result, a picked place goes back as location_name, latitude, longitude and the
 * is_from_location it came with; started plainly, it opens the route to that place.
 */
class BusSearchActivity : ComponentActivity() {

    /**
     * The plain start leaves callingActivity null, so pick opens the route screen. The
     * request-code start makes pick return a result instead.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BusSearchActivity::class.java))
        }

        /**
         * isFromLocation is not used for searching; pick copies it unchanged into the result it
         * returns.
         */
        fun start(activity: Activity, isFromLocation: Boolean, city: String, requestCode: Int) {
            val intent = Intent(activity, BusSearchActivity::class.java)
                .putExtra("is_from_location", isFromLocation)
                .putExtra("current_city", city)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * The listener must be set on this instance, as onCreate does, before search sends any
     * request.
     */
    private val poiSearch = PoiSearch.newInstance()

    // null until the first search answers; an empty list means nothing was found.
    private var results by mutableStateOf<List<PoiInfo>?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The plain start puts no extras, so it always searches in 北京.
        val city = intent.getStringExtra("current_city") ?: "北京"
        poiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
            override fun onGetPoiResult(result: PoiResult?) {
                // A null result or any error code becomes an empty list rather than null, so the
                // not-found text replaces the previous rows. A successful answer whose allPoi is
                // null is also treated as empty.
                results = if (result?.error == SearchResult.ERRORNO.NO_ERROR) result.allPoi.orEmpty() else emptyList()
            }

            // Only city searches are sent, so the detail and indoor callbacks have nothing to
            // handle.
            override fun onGetPoiDetailResult(result: PoiDetailResult?) {}
            override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {}
            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}
        })
        setContent { SearchScreen(city) }
    }

    @Composable
    fun SearchScreen(city: String) {
        var keyword by remember { mutableStateOf("") }
        Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("在${city}搜索地点") },
                    singleLine = true
                )
                // Passes the keyword as typed; the blank check and the trimming happen in search.
                Button(onClick = { search(city, keyword) }, modifier = Modifier.padding(start = 8.dp)) {
                    Text("搜索")
                }
            }
            // Comparing with true keeps the not-found text hidden while results is still null,
            // before any answer. It shows only when an answer came back empty.
            if (results?.isEmpty() == true) {
                Text("未找到相关地点", modifier = Modifier.padding(top = 16.dp), color = Color(0xFF666666))
            }
            LazyColumn {
                // orEmpty renders a list with no rows before the first answer.
                items(results.orEmpty()) { poi ->
                    Column(Modifier.fillMaxWidth().clickable { pick(poi) }.padding(vertical = 12.dp)) {
                        Text(poi.name, color = Color(0xFF1E1E1E), fontSize = 16.sp)
                        Text(poi.address, color = Color(0xFF666666), fontSize = 12.sp)
                    }
                }
            }
        }
    }

    private fun search(city: String, keyword: String) {
        // A keyword of only spaces, e.g. "   ", shows a toast and sends no request, so the rows
        // from the last answer stay on screen.
        if (keyword.isBlank()) {
            Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show()
            return
        }
        // Asks for page 0 with at most 20 places, and no later page is ever requested, so the list
        // never holds more than 20 rows.
        poiSearch.searchInCity(PoiCitySearchOption().city(city).keyword(keyword.trim()).pageNum(0).pageCapacity(20))
    }

    private fun pick(poi: PoiInfo) {
        // A place without a location is still picked, with the coordinates 0.0, 0.0.
        val latitude = poi.location?.latitude ?: 0.0
        val longitude = poi.location?.longitude ?: 0.0
        // callingActivity is non-null only when the activity was started for a result, as the
        // second start does.
        if (callingActivity != null) {
            setResult(RESULT_OK, Intent()
                .putExtra("location_name", poi.name)
                .putExtra("latitude", latitude)
                .putExtra("longitude", longitude)
                .putExtra("is_from_location", intent.getBooleanExtra("is_from_location", false)))
            finish()
        } else {
            // This screen is not finished here, so going back from the route screen returns to the
            // same results.
            BusRouteActivity.start(this, latitude, longitude, poi.name)
        }
    }

    override fun onDestroy() {
        // Releases the search made when the activity was constructed; search must not be called
        // after this.
        poiSearch.destroy()
        super.onDestroy()
    }
}
