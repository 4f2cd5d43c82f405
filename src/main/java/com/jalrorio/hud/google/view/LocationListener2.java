package com.jalrorio.hud.google.view;

import com.a.a.a.d.b_2;

/**
 * On each location update, moves the map to it and keeps the car marker on it.
 */
final class LocationListener2 implements com.a.a.a.d.i {
    private MainActivity activity;

    LocationListener2(MainActivity activity2) {
        this.activity = activity2;
    }

    public final void a(com.a.a.a.d.b.j newLocation) {
        // Null locations are ignored, and so are updates that arrive before the map controller
        // exists.
        if (newLocation != null && this.activity.mapController != null) {
            this.activity.mapController.b(b_2.a(newLocation));
            // The car marker is made on the first fix only; after that it is moved and shown
            // again.
            if (this.activity.waypointCarMarker == null) {
                this.activity.waypointCarMarker = this.activity.mapController.a(new com.a.a.a.d.b.p().a(newLocation));
            }
            this.activity.updateCarMarker(newLocation);
            this.activity.waypointCarMarker.a(true);
        }
    }
}
