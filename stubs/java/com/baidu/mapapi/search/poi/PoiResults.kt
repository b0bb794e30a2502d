// Stand-in for the Baidu map SDK's POI search results and listener (com.baidu.mapapi.search.poi).
// Only PoiResult is ever delivered; the detail and indoor results exist for the listener's signature.
package com.baidu.mapapi.search.poi

import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult

class PoiResult(error: ERRORNO, val allPoi: List<PoiInfo>?) : SearchResult(error)
class PoiDetailResult(error: ERRORNO) : SearchResult(error)
class PoiDetailSearchResult(error: ERRORNO) : SearchResult(error)
class PoiIndoorResult(error: ERRORNO) : SearchResult(error)

interface OnGetPoiSearchResultListener {
    fun onGetPoiResult(result: PoiResult?)
    fun onGetPoiDetailResult(result: PoiDetailResult?)
    fun onGetPoiDetailResult(result: PoiDetailSearchResult?)
    fun onGetPoiIndoorResult(result: PoiIndoorResult?)
}
