// Stand-in for the Baidu map SDK's bus-line search (com.baidu.mapapi.search.busline): looks a line
// up by uid in StubData and delivers its name and stations to the listener on the main looper;
// an unknown uid gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.busline

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.stub.StubData

class BusLineResult(error: ERRORNO, val busLineName: String?, val stations: List<BusStation>) :
    SearchResult(error) {
    class BusStation(val title: String, val location: LatLng)
}

interface OnGetBusLineSearchResultListener {
    fun onGetBusLineResult(result: BusLineResult?)
}

class BusLineSearchOption {
    internal var lineUid = ""

    fun uid(uid: String) = apply { lineUid = uid }
}

class BusLineSearch private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetBusLineSearchResultListener? = null

    companion object {
        @JvmStatic
        fun newInstance() = BusLineSearch()
    }

    fun setOnGetBusLineSearchResultListener(listener: OnGetBusLineSearchResultListener) { this.listener = listener }

    fun searchBusLine(option: BusLineSearchOption) {
        val line = StubData.busLines.firstOrNull { it.uid == option.lineUid }
        val result = if (line == null) BusLineResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, emptyList())
        else BusLineResult(SearchResult.ERRORNO.NO_ERROR, line.name,
            line.stations.map { BusLineResult.BusStation(it.name, LatLng(it.latitude, it.longitude)) })
        handler.post { listener?.onGetBusLineResult(result) }
    }

    /** After destroy, results still on their way are dropped. */
    fun destroy() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }
}
