package com.p.a_b

import androidx.compose.ui.graphics.Color

/**
 * As a data class, entries with equal name, image and backgroundColor are equal.
 */
data class NearbyFunction(
    val name: String,
    val image: Int,
    val backgroundColor: Color
)
