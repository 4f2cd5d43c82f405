package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

/**
 * GPS dialog button that opens the system location settings.
 */
final class LocationSettingsListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	LocationSettingsListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		// The pressed button is ignored; every button given this listener opens the settings.
		MainActivity.openLocationSettings(activity);
	}
}
