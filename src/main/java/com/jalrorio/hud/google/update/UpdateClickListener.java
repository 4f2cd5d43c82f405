/*
 * Positive-button handler of the update dialog. It opens the owner's url with an ACTION_VIEW
 * intent, then finishes the owner's activity, so the activity closes behind the viewer.
 */
package com.jalrorio.hud.google.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateClickListener implements DialogInterface.OnClickListener
{
	
	private VersionCheckTask task;
	
	UpdateClickListener(final VersionCheckTask vct)
	{
		task = vct;
	}
	
	@Override public final void onClick(final DialogInterface dialog, final int which)
	{
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.parse(task.owner.url);
		intent.setData(uri);
		task.owner.activity.startActivity(intent);
		task.owner.activity.finish();
	}
}
