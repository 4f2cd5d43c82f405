/*
 * Dialog button handler that finishes the activity and leaves the dialog itself untouched.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener
{
	private MainActivity activity;

	ExitListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
