// Plain stand-in for the map library's camera position builder (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

public final class CameraBuilder {
    private GeoPoint target;
    private float zoom;
    private float tilt;
    private float bearing;

    public CameraBuilder target(GeoPoint target) {
        this.target = target;
        return this;
    }

    public CameraBuilder zoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraBuilder tilt(float tilt) {
        this.tilt = tilt;
        return this;
    }

    public CameraBuilder bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public CameraPosition build() {
        return new CameraPosition(target, zoom, tilt, bearing);
    }
}
