/*
 * Keeps one current DrawWholeTask. Each drawRoute call starts a fresh task on the given
 * HudSession, first cancelling the previous task if it has not finished. A new instance is always
 * created because an AsyncTask can execute only once.
 */
package com.jalrorio.hud.google.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;

import com.jalrorio.hud.google.model.HudSession;

public final class RouteDrawer {
    private MainActivity activity;
    private Handler handler;
    private Messenger messenger;
    /**
     * Null until the first drawRoute call.
     */
    private DrawWholeTask drawTask = null;

    public RouteDrawer(MainActivity activity, Handler handler, Messenger messenger) {
        this.handler = handler;
        this.activity = activity;
        this.messenger = messenger;
    }

    public final void drawRoute(HudSession navigationData) {
        if (this.drawTask == null) {
            this.drawTask = new DrawWholeTask(this.activity, this.handler, this.messenger);
            this.drawTask.execute(navigationData);
        } else if (this.drawTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.drawTask = new DrawWholeTask(this.activity, this.handler, this.messenger);
            this.drawTask.execute(navigationData);
        } else if (this.drawTask != null) {
            // A previous drawing is still running: cancel it and start over
            this.drawTask.cancel(true);
            this.drawTask.isCancelled();
            new StringBuilder("Start : mAsynDrawWhole_isCancelled -> ").append(this.drawTask.isCancelled());
            // The cancelled task's onPostExecute does not run, so only this task redraws the map.
            // The old worker may still finish writing summaryRoutes, because its loop does not
            // check for cancellation.
            this.drawTask = new DrawWholeTask(this.activity, this.handler, this.messenger);
            this.drawTask.execute(navigationData);
        }
    }
}
