// Stand-in for the Baidu map SDK's SearchResult: the error code every search result carries.
package com.baidu.mapapi.search.core

open class SearchResult(val error: ERRORNO) {
    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND }
}
