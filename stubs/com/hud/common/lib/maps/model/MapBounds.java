// Plain stand-in for the map library's lat/lng bounds (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

/** The smallest box holding a set of points (no wrap across the 180th meridian). */
public final class MapBounds {
    public final GeoPoint southwest;
    public final GeoPoint northeast;

    public MapBounds(GeoPoint southwest, GeoPoint northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(GeoPoint point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public MapBounds build() {
            return new MapBounds(new GeoPoint(south, west), new GeoPoint(north, east));
        }
    }
}
