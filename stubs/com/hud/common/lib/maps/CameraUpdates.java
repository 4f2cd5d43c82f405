// Plain stand-in for the map library's camera update factory (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;

public final class CameraUpdates {
    private CameraUpdates() {
    }

    public static CameraUpdate fromCamera(CameraPosition camera) {
        return new CameraUpdate(camera, null, null);
    }

    /** Centres on the middle of the bounds, zoomed so they fit the view. */
    public static CameraUpdate fromBounds(MapBounds bounds) {
        return new CameraUpdate(null, null, bounds);
    }

    public static CameraUpdate toPoint(GeoPoint point) {
        return new CameraUpdate(null, point, null);
    }
}
