// Plain stand-in for the map library's marker icon factory (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

/** A marker icon: the id of a drawable resource. */
public final class MarkerIcons {
    public final int resourceId;

    private MarkerIcons(int resourceId) {
        this.resourceId = resourceId;
    }

    public static MarkerIcons fromResource(int resId) {
        return new MarkerIcons(resId);
    }
}
