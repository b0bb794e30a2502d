package com.p.a_b

/**
 * How the nearby tab shows its functions: over the map, or as a list.
 */
enum class NearbyDisplayMode { MAP, LIST }
