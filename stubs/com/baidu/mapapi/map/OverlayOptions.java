package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: builds the overlay BaiduMap.addOverlay adds.
 */
public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
