// Plain stand-in for a map library callback (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

import com.hud.common.lib.maps.model.CameraPosition;

/** Told each camera move. */
public interface CameraChangeCallback {
    void onCameraChange(CameraPosition position);
}
