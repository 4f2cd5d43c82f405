/*
 * Saves the device picked in a list dialog as the HUD name and address, then refreshes the views,
 * persists the preferences and sends them to the service. It reads the row index that the activity
 * recorded earlier in selectedDialogIndex, so that index must be set before this button is
 * pressed.
 */
package com.jalrorio.hud.google.view;

import com.hud.util.HudUtil;

import android.content.DialogInterface;

import java.util.ArrayList;

final class MacAddressSelectListener implements DialogInterface.OnClickListener
{
	private final ArrayList options;
	private MainActivity activity;

	MacAddressSelectListener(MainActivity activity, ArrayList options)
	{
		this.activity = activity;
		this.options = options;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		// options holds name/address pairs: name at even index, address right after it
		String macAddress = (String)options.get((activity.selectedDialogIndex << 1) + 1);
		// E.g. row 2 reads the name at index 4 and the address at index 5; a row past the stored
		// pairs throws IndexOutOfBoundsException.
		String macName = (String)options.get(activity.selectedDialogIndex << 1);

		activity.appData.preferences.macAddress = macAddress;
		StringBuilder stringBuilder = new StringBuilder().append("mdata.mPreference.macAddress : ");
		stringBuilder = stringBuilder.append(activity.appData.preferences.macAddress);
		activity.appData.preferences.macName = macName;
		stringBuilder = new StringBuilder();
		stringBuilder = stringBuilder.append("mdata.mPreference.macName : ");
		stringBuilder = stringBuilder.append(activity.appData.preferences.macName);
		// Runs after both macAddress and macName are stored, since it receives appData holding the
		// new values.
		HudUtil.setHudTypeFromName(activity.appData);

		activity.updatePreferenceViews(activity.appData);
		// The list refresh is skipped when no accessibilityController exists.
		if (activity.accessibilityController != null)
			activity.accessibilityController.refreshList();
		activity.savePreferences();

		activity.sendPreferencesToService();
	}
}
