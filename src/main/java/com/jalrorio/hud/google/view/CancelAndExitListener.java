/*
 * Dialog button handler that cancels its dialog and then ends the activity with finish.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class CancelAndExitListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;
	CancelAndExitListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		activity.finish();
	}
}
