package com.jalrorio.hud.google;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host part: Robolectric refuses GpsStatus listeners on SDK 35, while the app targets SDK 30,
 * where a device takes them. The listener is accepted; the host has no satellites to report.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// Reports the listener as registered so the app goes on as on a device; no status callback
		// ever follows.
		return true;
	}

	/**
	 * Nothing was kept, so there is nothing to remove.
	 */
	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
	}
}
