/*
 * Plain data holding a bus line's name and its stations with their coordinates.
 */
package busdata

/**
 * 公交线路详情：线路名称与按行车顺序排列的站点
 */
data class BusRouteDetail(
    val name: String,
    val stations: List<BusStation>
) {
    data class BusStation(val name: String, val latitude: Double, val longitude: Double)
}
