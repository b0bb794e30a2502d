/*
 * A full-screen prompt with a title, a message and one button; the tap is only forwarded to
 * onRequestPermission, so the caller asks for the permission and decides when to stop showing
 * this.
 */
package com.p.a_b.bus.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.p.a_b.bus.utils.ThemeColors

/**
 * Shown in place of a screen's content while location permission is missing; the button calls
 * [onRequestPermission].
 */
@Composable
fun LocationPermissionContent(
    message: String = "用于获取您的位置",
    onRequestPermission: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "需要定位权限", color = Color(0xFF1E1E1E), fontSize = 18.sp)
        Text(text = message, color = Color(0xFF666666), fontSize = 14.sp, textAlign = TextAlign.Center)
        Button(
            onClick = onRequestPermission,
            colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primaryColor)
        ) {
            Text(text = "开启定位")
        }
    }
}
