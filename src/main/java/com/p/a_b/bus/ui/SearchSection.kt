/*
 * Looks like a search field but is a tappable row, so no keyboard or typing happens here. The
 * whole pill forwards a tap to onSearchClick.
 */
package com.p.a_b.bus.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The tabs' search bar: it holds no text of its own, and a tap calls [onSearchClick] with an empty
 * keyword, leaving the search to the screen it opens.
 */
@Composable
fun SearchSection(onSearchClick: (String) -> Unit) {
    // The outer 20dp padding sits outside the clip and the click area. A 22dp corner radius on a
    // 44dp height rounds the ends into a full pill. The inner 16dp padding lies inside the
    // clickable area, so taps near the rounded ends still count.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(Color.White)
            .clickable { onSearchClick("") }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No content description, because the text beside it already labels the bar.
        Icon(Icons.Default.Search, contentDescription = null, tint = Color(0xFF999999))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = "搜索地点", color = Color(0xFF999999), fontSize = 14.sp)
    }
}
