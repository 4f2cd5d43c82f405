/*
 * Dialog button handler that only cancels the dialog it belongs to.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
