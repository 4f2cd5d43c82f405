/*
 * Builds the version-check url from two string resources and runs VersionCheckTask. The task reads
 * url, activity and the version fields back through package access. startCheck always leaves a
 * fresh task running: an absent or finished task is replaced, and any other task is cancelled
 * first. cancelCheck cancels and forgets the current task.
 */
package com.jalrorio.hud.google.update;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.view.MainActivity;

public final class VersionChecker
{
	MainActivity activity;
	private VersionCheckTask task = null;
	String url = "";
	String serverVersion;
	String localVersion;
	AlertDialog.Builder dialogBuilder;
	
	public VersionChecker(final MainActivity mainActivity)
	
	{
		
		this.activity = mainActivity;
		url += (HudProtocol.url(mainActivity.getString(R.string.view_dialog_versionCheck_connection_url)) + mainActivity.getString(R.string.view_dialog_versionCheck_packageName));
	}
	
	public final void startCheck()
	{
		if (task == null)
		{
			task = new VersionCheckTask(this);
			task.execute();
		} else if (task.getStatus() == AsyncTask.Status.FINISHED)
		{
			task = new VersionCheckTask(this);
			task.execute();
		} else if (task != null)
		{
			// Any task that is neither absent nor finished lands here, so a running check is
			// interrupted and restarted.
			task.cancel(true);
			task.isCancelled();
			new StringBuilder().append("Start : m_AsynSD_isCancelled -> ").append(task.isCancelled());
			task = new VersionCheckTask(this);
			task.execute();
		}
	}
	
	public final void cancelCheck()
	{
		if (task != null)
		{
			task.cancel(true);
			task = null;
		}
	}
	
}
