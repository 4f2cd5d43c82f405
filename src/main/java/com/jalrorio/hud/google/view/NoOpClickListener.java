/*
 * Dialog click handler with an empty body, so every click is ignored by it.
 */
package com.jalrorio.hud.google.view;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
