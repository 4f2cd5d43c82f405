// Plain stand-in for the map library's point type (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

/** A latitude/longitude pair in degrees. */
public final class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GeoPoint && Double.compare(((GeoPoint) o).latitude, latitude) == 0
                && Double.compare(((GeoPoint) o).longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
