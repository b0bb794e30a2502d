package com.app.transit.bus.viewmodel;

/** 骑行路线 */
public record RideRoute(String title, String subtitle) {}
