/*
 * Runs a place text search in the background for the activity, with the same restart rule as the
 * directions starter. routeStale is cleared, a missing or finished task is replaced, and a pending
 * or running task is cancelled before a new PlaceSearchTask is launched with the activity and
 * Handler.
 */
package com.jalrorio.hud.google.directions;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;

import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.MainActivity;

/**
 * Handles PlaceSearchTask
 */

public final class PlaceSearchManager {

	private PlaceSearchTask task = null;
	private MainActivity activity = null;
	private Handler handler = null;
	private Messenger messenger = null;

	public PlaceSearchManager(MainActivity act, Handler h, Messenger m) {
		handler = h;
		activity = act;
		messenger = m;
	}

	public void startSearch(HudSession mD) {

		mD.navigationState.routeStale = false;

		if (task == null) {
			task = new PlaceSearchTask(activity, handler);
			task.execute(mD);
		} else if (task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new PlaceSearchTask(activity, handler);
			task.execute(mD);
		} else if (task != null) {
			task.cancel(true);
			task.isCancelled();
			new StringBuilder("Start : m_AsynSD_isCancelled -> ").append(task.isCancelled());
			task = new PlaceSearchTask(activity, handler);
			task.execute(mD);
		}
	}

}
