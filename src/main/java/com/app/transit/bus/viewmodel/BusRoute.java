package com.app.transit.bus.viewmodel;

import java.util.List;

/** 公交路线：乘坐的线路与标签 */
public record BusRoute(String title, List<RouteTag> tags) {}
