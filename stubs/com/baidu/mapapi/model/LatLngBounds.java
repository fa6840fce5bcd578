/*
 * Lacks the SDK's contains(LatLng) test.
 */
package com.baidu.mapapi.model;

/**
 * Stand-in for the Baidu map SDK's LatLngBounds: the box spanned by the included points.
 */
public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static class Builder {
        private double minLat = Double.MAX_VALUE;
        private double minLon = Double.MAX_VALUE;
        private double maxLat = -Double.MAX_VALUE;
        private double maxLon = -Double.MAX_VALUE;

        public Builder include(LatLng point) {
            minLat = Math.min(minLat, point.latitude);
            minLon = Math.min(minLon, point.longitude);
            maxLat = Math.max(maxLat, point.latitude);
            maxLon = Math.max(maxLon, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(minLat, minLon), new LatLng(maxLat, maxLon));
        }
    }
}
