package com.jalrorio.hud.google.view;

import com.hud.common.lib.maps.MapReadyCallback;

/**
 * Once the map view exists, puts the car marker and camera on the known position.
 */
final class MapReadyListener implements MapReadyCallback
{
	private MainActivity activity;

	MapReadyListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onMapReady()
	{
		// Without session data or a navigation state, the camera stays where the map opened.
		if (activity.appData != null && activity.appData.navigationState != null)
		{
			activity.moveCameraTo(activity.appData.navigationState.currentLocation);
		}
	}
}
