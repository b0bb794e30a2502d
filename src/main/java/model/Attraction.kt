/*
 * Pairs each guide's display name with a drawable from the shared resource module.
 * AttractionCatalog's fixed list sets which guides appear and in what order.
 */
package model

import com.p.a_b.common.R

data class Attraction(val name: String, val imageRes: Int)

/** The guides the travel-guide tab lists, named as ViewpointFragment.clickAttraction dispatches on them. */
object AttractionCatalog {
    /**
     * These names work as keys as well as labels, so editing one here means matching the text that
     * clickAttraction dispatches on.
     */
    val attractions = listOf(
        Attraction("北京 环球度假区", R.drawable.attraction_universal),
        Attraction("北京 故宫博物院", R.drawable.attraction_palace),
        Attraction("北京 八达岭长城", R.drawable.attraction_great_wall),
        Attraction("上海 外滩", R.drawable.attraction_bund),
        Attraction("上海 迪士尼度假区", R.drawable.attraction_disney_shanghai),
        Attraction("乐山 峨眉山", R.drawable.attraction_emei),
        Attraction("香港 迪士尼乐园", R.drawable.attraction_disney_hongkong),
        Attraction("杭州 西湖风景名胜区", R.drawable.attraction_west_lake),
        Attraction("九寨沟 九寨沟风景区", R.drawable.attraction_jiuzhaigou),
        Attraction("西安 秦始皇陵博物馆（兵马俑）", R.drawable.attraction_terracotta)
    )
}
