// Plain stand-in for the map library's marker (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

import java.util.Collection;

/** A marker on the map; changes redraw the map, remove() takes it off. */
public final class MapMarker {
    private final MarkerSettings settings;
    private final Collection<MapMarker> owner;
    private final Runnable onChange;
    private GeoPoint position;
    private boolean visible = true;

    public MapMarker(MarkerSettings settings, Collection<MapMarker> owner, Runnable onChange) {
        this.settings = settings;
        this.owner = owner;
        this.onChange = onChange;
        this.position = settings.getPosition();
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
        onChange.run();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public MarkerIcons getIcon() {
        return settings.getIcon();
    }

    public boolean isFlat() {
        return settings.isFlat();
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
