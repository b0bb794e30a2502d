/*
 * Holds the VR tab's destinations, each pairing a name with the page it opens and its picture's
 * address. TravelDestinations is itself a List, delegating to a fixed listOf, so callers index and
 * iterate it directly and cannot add to it.
 */
package travel

/**
 * All three fields are plain strings, and nothing here checks that url or imageUrl are
 * well-formed.
 */
data class TravelDestination(val name: String, val url: String, val imageUrl: String)

/** The destinations the VR tab lists; their pages lie under the app's own page host. */
object TravelDestinations : List<TravelDestination> by listOf(
    TravelDestination("北京 故宫博物院", "http://api.docs-host.example/travel/gugong", "http://api.docs-host.example/travel/img/gugong.jpg"),
    TravelDestination("北京 八达岭长城", "http://api.docs-host.example/travel/badaling", "http://api.docs-host.example/travel/img/badaling.jpg"),
    TravelDestination("上海 外滩", "http://api.docs-host.example/travel/waitan", "http://api.docs-host.example/travel/img/waitan.jpg"),
    TravelDestination("杭州 西湖", "http://api.docs-host.example/travel/xihu", "http://api.docs-host.example/travel/img/xihu.jpg"),
    TravelDestination("西安 兵马俑", "http://api.docs-host.example/travel/bingmayong", "http://api.docs-host.example/travel/img/bingmayong.jpg")
)
