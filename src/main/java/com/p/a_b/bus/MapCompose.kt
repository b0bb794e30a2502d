/*
 * Stacks a map view and a round locate button in one Box. The button is declared after the map, so
 * it is drawn on top and receives touches over it. The map view is built once, and it is recentred
 * whenever a recomposition brings a non-null currentLocation.
 */
package com.p.a_b.bus

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.p.a_b.bus.utils.ThemeColors

/**
 * The map view centred on [currentLocation] (left where it is while that is null), with a
 * location button at the right edge (clear of the tabs' overlays) that calls [onLocationButtonClicked].
 */
@Composable
fun MapCompose(
    modifier: Modifier = Modifier,
    currentLocation: LatLng?,
    onLocationButtonClicked: () -> Unit
) {
    Box(modifier = modifier) {
        // factory builds the MapView once. update runs after that and again when currentLocation
        // changes, so each new fix moves the centre and a null fix leaves the map where it is.
        AndroidView(
            factory = { MapView(it) },
            modifier = Modifier.fillMaxSize(),
            update = { mapView -> currentLocation?.let { mapView.center = it } }
        )
        // Modifier order sets the shape. Padding before size makes a 40dp circle inset 16dp from
        // the edge. clip comes before background and clickable, so both the white fill and the
        // touch area are circular.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(16.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.White)
                .clickable(onClick = onLocationButtonClicked),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.LocationOn, contentDescription = "定位", tint = ThemeColors.primaryColor)
        }
    }
}
