// Plain stand-in for the map library's UI settings (the real map renderer cannot be had here).
package com.hud.common.lib.maps;

/** Switches for the map's controls and gestures; the stand-in only keeps them. */
public final class UiSettings {
    boolean compassControl;
    boolean tiltGestures;

    public void setupCompassControl() {
        compassControl = true;
    }

    public void setupTiltGestures() {
        tiltGestures = true;
    }
}
