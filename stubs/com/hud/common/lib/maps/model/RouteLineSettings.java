// Plain stand-in for the map library's polyline options (the real map renderer cannot be had here).
package com.hud.common.lib.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class RouteLineSettings {
    private float width = 10.0f;
    private int color = 0xff000000;
    private final List<GeoPoint> points = new ArrayList<GeoPoint>();

    public RouteLineSettings width(float width) {
        this.width = width;
        return this;
    }

    public RouteLineSettings color(int color) {
        this.color = color;
        return this;
    }

    /** Adds the points (copied, so later changes to the caller's list do not move the line). */
    public RouteLineSettings points(List<GeoPoint> points) {
        this.points.addAll(points);
        return this;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }
}
