/*
 * Maps each travel mode to a numeric index.
 */
package com.app.transit.bus.repository

/**
 * 交通方式映射工具类
 */
object TransportModeMapper {

    /**
     * 根据交通方式返回对应的模式索引
     */
    fun toModeIndex(mode: TransportMode): Int {
        // Index order differs from declaration order, so ordinal cannot replace this; DRIVING is
        // ordinal 3 but index 1.
        return when (mode) {
            TransportMode.PUBLIC_TRANSPORT -> 0   // 公交
            TransportMode.DRIVING -> 1    // 驾车
            TransportMode.CYCLING -> 2   // 骑行
            TransportMode.WALKING -> 3    // 步行
        }
    }
}
