package com.p.a_b

import androidx.compose.ui.graphics.Color

/**
 * As a data class, entries with equal text, icon and color are equal.
 */
data class NearbyFunction(
    val text: String,
    val icon: Int,
    val color: Color
)
