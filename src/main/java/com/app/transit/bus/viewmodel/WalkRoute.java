package com.app.transit.bus.viewmodel;

/** 步行路线 */
public record WalkRoute(String title, String subtitle) {}
