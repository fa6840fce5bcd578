package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: an item kept in its BaiduMap's overlay list.
 */
public class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

}
