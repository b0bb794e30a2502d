// Stand-in for the Baidu map SDK's MapView: a plain view that keeps the centre it is given (no map tiles).
package com.baidu.mapapi.map

import android.content.Context
import android.view.View
import com.baidu.mapapi.model.LatLng

class MapView(context: Context) : View(context) {
    var center: LatLng? = null
}
