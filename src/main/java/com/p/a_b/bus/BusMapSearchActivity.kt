/*
 * Searches for nearby places by keyword through MapNearbyViewModel and lists the results. The
 * screen collects searchStateFlow and shows at most one status line, picked by priority, above a
 * result list that is always drawn. A search starts from the keyword extra on a fresh start, or
 * from the button with the trimmed text. A granted location permission retries through
 * retrySearchAfterPermission, and tapping a result opens BusRouteActivity with the place's
 * coordinates and name.
 */
package com.p.a_b.bus

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import com.app.transit.bus.viewmodel.MapNearbyViewModel
import com.p.a_b.bus.ui.LocationPermissionContent
import com.p.a_b.bus.utils.ThemeColors
import com.permissionx.guolindev.PermissionX

/**
 * Nearby search: the keyword extra (or the user's own, when it is empty) is searched around the
 * current fix, and each place is listed with its address and distance; a tap opens the route there.
 */
class BusMapSearchActivity : FragmentActivity() {

    companion object {
        fun start(context: Context, keyword: String) {
            context.startActivity(Intent(context, BusMapSearchActivity::class.java).putExtra("keyword", keyword))
        }
    }

    private val viewModel: MapNearbyViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val keyword = intent.getStringExtra("keyword").orEmpty()
        // Runs only on a fresh start, because after recreation the activity-scoped view model
        // still holds the earlier search. An empty extra starts nothing.
        if (savedInstanceState == null && keyword.isNotEmpty()) viewModel.search(keyword)
        setContent { SearchScreen(keyword) }
    }

    @Composable
    fun SearchScreen(initialKeyword: String) {
        val state by viewModel.searchStateFlow.collectAsState()
        // Starts from the extra. remember keeps edits across recompositions but not across
        // recreation, which resets the field to the extra.
        var keyword by remember { mutableStateOf(initialKeyword) }
        Column(Modifier.fillMaxSize().background(Color.White).statusBarsPadding().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = keyword,
                    onValueChange = { keyword = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("搜索附近") },
                    singleLine = true
                )
                Button(
                    onClick = { if (keyword.isNotBlank()) viewModel.search(keyword.trim()) },
                    modifier = Modifier.padding(start = 8.dp)
                ) { Text("搜索") }
            }
            when {
                // Branches are tried top-down and the first match wins; an empty state keyword
                // shows no status line at all.
                state.keyword.isEmpty() -> {}
                // The prompt appears only while no search is running. Its action requests both
                // location permissions and retries only if all are granted; a denial leaves the
                // prompt in place.
                !state.hasPermission && !state.isSearching -> LocationPermissionContent("用于搜索您附近的地点") {
                    PermissionX.init(this@BusMapSearchActivity)
                        .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request { allGranted, _, _ -> if (allGranted) viewModel.retrySearchAfterPermission() }
                }
                state.isSearching -> Text("搜索中…", modifier = Modifier.padding(top = 16.dp))
                state.locationError.isNotEmpty() -> Text(state.locationError, modifier = Modifier.padding(top = 16.dp))
                // Reached only when no search is running and there is no location error, so it
                // reports a finished search with no results.
                state.searchResults.isEmpty() -> Text("附近没有找到相关地点", modifier = Modifier.padding(top = 16.dp))
            }
            // Sits outside the when, so results stay listed whatever status line is above them.
            LazyColumn {
                items(state.searchResults) { poi ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // A place whose location is null passes 0.0 for both coordinates.
                            BusRouteActivity.start(this@BusMapSearchActivity, poi.location?.latitude ?: 0.0,
                                poi.location?.longitude ?: 0.0, poi.name)
                        }.padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(poi.name, color = Color(0xFF1E1E1E), fontSize = 16.sp)
                            Text(poi.address, color = Color(0xFF666666), fontSize = 12.sp)
                        }
                        // The distance text comes from the view model's formatDistance for each
                        // place.
                        Text(viewModel.formatDistance(poi), color = ThemeColors.primaryColor, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
