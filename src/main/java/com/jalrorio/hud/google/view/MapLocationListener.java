/*
 * Makes the map follow each location update: the camera moves to the new point, and the car marker
 * is created on the first update, then updated and shown. Updates that are null, or that arrive
 * before mapController exists, are ignored.
 */
package com.jalrorio.hud.google.view;

import com.hud.common.lib.maps.model.GeoPoint;

import com.hud.common.lib.maps.CameraUpdates;
import com.hud.common.lib.maps.LocationChangeCallback;
import com.hud.common.lib.maps.model.MarkerSettings;

final class MapLocationListener implements LocationChangeCallback {
    private MainActivity activity;

    MapLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onLocationChange(GeoPoint newLocation) {
        if (newLocation != null && this.activity.mapController != null) {
            this.activity.mapController.moveCamera(CameraUpdates.toPoint(newLocation));
            // The marker is created once and reused; later updates go only through
            // updateWaypointCarMarker.
            if (this.activity.waypointCarMarker == null) {
                this.activity.waypointCarMarker = this.activity.mapController.addMarker(new MarkerSettings().position(newLocation));
            }
            this.activity.updateWaypointCarMarker(newLocation);
            this.activity.waypointCarMarker.setVisible(true);
        }
    }
}
