package com.app.transit.bus.viewmodel;

import java.util.List;

/**
 * 路线页面状态。起终点坐标为 null 表示尚未设定；selectedMode 是 transportModes 的下标。
 */
public record BusUiState(
        int routeKey,
        boolean hasPickedLocation,
        boolean isFromLocation,
        String fromText,
        Double fromLatitude,
        Double fromLongitude,
        String toText,
        Double toLatitude,
        Double toLongitude,
        boolean isLoading,
        boolean isFromEditable,
        String currentCity,
        List<String> transportModes,
        int selectedMode,
        String routeFilter,
        long departureTime,
        String sortOrder,
        int resultCount
) {}
