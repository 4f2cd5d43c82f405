/*
 * Records the tapped dialog row in the activity's selectedDialogIndex and does nothing else with
 * the dialog or the row.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class SelectedIndexListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	SelectedIndexListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialogInterface, int index)
	{
		activity.selectedDialogIndex = index;
	}
}
