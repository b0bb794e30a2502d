package com.p.a_b.bus;

/** 路线标签类型，每种在路线卡片上有自己的样式 */
public enum TagType { TIME, COST, FREQUENCY }
