// Stand-in for the Baidu location SDK's LocationClientOption: the settings BaiduLocationManager gives
// its LocationClient. Only the scan span and the address request change what the stand-in delivers.
package com.baidu.location

class LocationClientOption {
    enum class LocationMode { Hight_Accuracy }
    enum class FirstLocType { SPEED_IN_FIRST_LOC }

    internal var scanSpan = 0
    internal var needAddress = false

    /** Repeat the fix every [span] ms while started; below 1000 ms a start gives one fix only. */
    fun setScanSpan(span: Int) { scanSpan = span }
    fun setIsNeedAddress(need: Boolean) { needAddress = need }

    fun setCoorType(type: String) {}
    fun setIsNeedLocationDescribe(need: Boolean) {}
    fun setNeedDeviceDirect(need: Boolean) {}
    fun setLocationNotify(notify: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun setIsNeedLocationPoiList(need: Boolean) {}
    fun setLocationMode(mode: LocationMode) {}
    fun setIsNeedAltitude(need: Boolean) {}
    fun setFirstLocType(type: FirstLocType) {}
}
