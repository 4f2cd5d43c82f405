// Plain stand-in for a map library callback (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

import com.hud.common.lib.maps.model.MapMarker;

/** Told a tap on a marker; true consumes it, false lets the map centre on the marker. */
public interface MapEventCallback {
    boolean onMarkerClick(MapMarker marker);
}
