// Plain stand-in for a map library callback (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

import com.hud.common.lib.maps.model.GeoPoint;

/** Told each location fix of the device. */
public interface LocationChangeCallback {
    void onLocationChange(GeoPoint location);
}
