/*
 * Dialog button handler that reopens the HUD registration dialog, whichever button was pressed.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	ReloadClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		activity.showHudRegisterDialog();
	}
}
