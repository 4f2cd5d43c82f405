// Plain stand-in for the map library's camera position (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

/** Where the camera looks: target, zoom, tilt and bearing (degrees clockwise from north). */
public final class CameraPosition {
    public final GeoPoint target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(GeoPoint target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
