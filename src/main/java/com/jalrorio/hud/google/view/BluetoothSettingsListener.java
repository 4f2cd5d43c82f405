package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

/**
 * Bluetooth dialog button that opens the system Bluetooth settings.
 */
final class BluetoothSettingsListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	BluetoothSettingsListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		// The pressed button is ignored; every button given this listener opens the settings.
		MainActivity.openBluetoothSettings(activity);
	}
}
