// Plain stand-in for a map library callback (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

/** Told once the map view exists. */
public interface MapReadyCallback {
    void onMapReady();
}
