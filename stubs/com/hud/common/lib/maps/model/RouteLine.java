// Plain stand-in for the map library's polyline (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

import java.util.Collection;

/** A line drawn on the map; remove() takes it off. */
public final class RouteLine {
    private final RouteLineSettings settings;
    private final Collection<RouteLine> owner;
    private final Runnable onChange;

    public RouteLine(RouteLineSettings settings, Collection<RouteLine> owner, Runnable onChange) {
        this.settings = settings;
        this.owner = owner;
        this.onChange = onChange;
    }

    public RouteLineSettings getSettings() {
        return settings;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
