/*
 * Starts directions downloads in the background and keeps one DirectionsTask referenced. Each
 * start clears the session's routeStale flag. A task that is still pending or running is cancelled
 * before a fresh one is launched with the shared Handler. cancel() stops the current task and
 * drops it.
 */
package com.jalrorio.hud.google.directions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalrorio.hud.google.model.HudSession;

public final class DirectionsManager {

	private DirectionsTask task = null;
	private Context context = null;
	private Handler handler = null;

	public DirectionsManager(Context c, Handler h) {
		context = c;
		handler = h;
	}

	public void startDirections(HudSession mD) {

		mD.navigationState.routeStale = false;

		// A finished AsyncTask cannot be executed again, so every branch creates a new instance
		// before calling execute.
		if (task == null) {
			task = new DirectionsTask(handler);
			task.execute(mD);
		} else if (task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new DirectionsTask(handler);
			task.execute(mD);
		} else if (task != null) {
			task.cancel(true);
			task.isCancelled();
			new StringBuilder("Start : m_AsynSD_isCancelled -> ").append(task.isCancelled());
			task = new DirectionsTask(handler);
			task.execute(mD);
		}
	}

	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}

		if (context != null) {
		}

	}

}
