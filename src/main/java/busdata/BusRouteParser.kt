/*
 * Stateless mapper from the map SDK's bus-line search result to the app's own BusRouteDetail
 * model.
 */
package busdata

import com.baidu.mapapi.search.busline.BusLineResult

object BusRouteParser {
    /**
     * 把线路搜索结果转为线路详情；结果里没有线路（无名称或无站点）时返回 null
     */
    fun parse(result: BusLineResult): BusRouteDetail? {
        val name = result.busLineName ?: return null
        if (result.stations.isEmpty()) return null
        return BusRouteDetail(name, result.stations.map {
            // Stations keep the order the result lists them in.
            BusRouteDetail.BusStation(it.title, it.location.latitude, it.location.longitude)
        })
    }
}
