/*
 * Draws a bar in the primary colour, with the back arrow and the title placed separately in a Box.
 * The arrow is pinned to the start edge, and the title is centred across the full width rather
 * than in the space beside the arrow.
 */
package com.p.a_b.weather

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.bus.utils.ThemeColors

/** The title bar of the secondary pages: a back arrow that calls onBack, and the title. */
@Composable
fun TitleBar(title: String, onBack: () -> Unit) {
    // background comes before statusBarsPadding, so the colour runs under the status bar. The 50dp
    // height is measured below the inset, so the total height is the inset plus 50dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeColors.primaryColor)
            .statusBarsPadding()
            .height(50.dp)
    ) {
        // clickable comes before padding and size, so the touch target is the 18dp icon plus 16dp
        // on each side, a 50dp square matching the bar's height.
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "返回",
            tint = Color.White,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable(onClick = onBack)
                .padding(16.dp)
                .size(18.dp)
        )
        // Aligned to the Box centre, not offset past the arrow.
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
