/*
 * Shared Compose colors defining the app theme's primary and secondary colors.
 */
package com.p.a_b.bus.utils

import androidx.compose.ui.graphics.Color

object ThemeColors {
    // 主题主色
    val primaryColor = Color(0xFF79BEB3)

    // 辅助色
    val secondaryColor = Color.White
}
