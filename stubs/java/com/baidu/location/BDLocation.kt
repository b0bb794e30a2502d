// Stand-in for the Baidu location SDK's BDLocation: one location fix as the callers read it.
package com.baidu.location

class BDLocation(
    val locType: Int,
    val latitude: Double,
    val longitude: Double,
    val city: String?,
    val addrStr: String?,
    val district: String?
) {
    companion object {
        const val TypeGpsLocation = 61
        const val TypeCriteriaException = 62
        const val TypeNetWorkException = 63
        const val TypeCacheLocation = 65
        const val TypeOffLineLocation = 66
        const val TypeNetWorkLocation = 161
        const val TypeServerError = 167
    }
}
