package com.app.transit.bus.viewmodel;

import com.p.a_b.bus.TagType;

/** 路线标签 */
public record RouteTag(TagType type, String text) {}
