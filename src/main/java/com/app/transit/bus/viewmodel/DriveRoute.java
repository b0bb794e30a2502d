package com.app.transit.bus.viewmodel;

import java.util.List;

/** 驾车路线 */
public record DriveRoute(String title, String subtitle, List<RouteTag> tags) {}
