// Plain stand-in for the map library's camera update (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;

/** One camera move: to a full position, to a point (keeping zoom, tilt, bearing) or onto bounds. */
public final class CameraUpdate {
    private final CameraPosition camera;
    private final GeoPoint point;
    private final MapBounds bounds;

    CameraUpdate(CameraPosition camera, GeoPoint point, MapBounds bounds) {
        this.camera = camera;
        this.point = point;
        this.bounds = bounds;
    }

    /** The camera after this move, from the current one and the view's size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (camera != null) {
            return camera;
        }
        if (point != null) {
            return new CameraPosition(point, current.zoom, current.tilt, current.bearing);
        }
        GeoPoint sw = bounds.southwest;
        GeoPoint ne = bounds.northeast;
        GeoPoint centre = new GeoPoint((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        float zoom = current.zoom;
        double spanY = ne.latitude - sw.latitude;
        double spanX = (ne.longitude - sw.longitude) * Math.cos(Math.toRadians(centre.latitude));
        if (width > 0 && height > 0 && (spanX > 0 || spanY > 0)) {
            // fit the bounds into 80% of the view; at zoom z a degree is 256 * 2^z / 360 pixels
            double scale = Math.min(width / spanX, height / spanY) * 0.8 * 360 / 256;
            zoom = (float) Math.min(21, Math.log(scale) / Math.log(2));
        }
        return new CameraPosition(centre, zoom, 0, 0);
    }
}
