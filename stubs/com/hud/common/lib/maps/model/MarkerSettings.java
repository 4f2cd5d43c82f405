// Plain stand-in for the map library's marker options (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

public final class MarkerSettings {
    private GeoPoint position;
    private MarkerIcons icon;
    private boolean flat;

    public MarkerSettings position(GeoPoint position) {
        this.position = position;
        return this;
    }

    public MarkerSettings icon(MarkerIcons icon) {
        this.icon = icon;
        return this;
    }

    /** A flat marker lies on the map: its icon is centred on the point instead of standing on it. */
    public MarkerSettings flat() {
        this.flat = true;
        return this;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public MarkerIcons getIcon() {
        return icon;
    }

    public boolean isFlat() {
        return flat;
    }
}
