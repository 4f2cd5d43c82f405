/*
 * Builds route line settings off the UI thread from a HudSession, then tells MainActivity on the
 * UI thread how to redraw the map. doInBackground picks a mode string: SummaryMode for the
 * summaryOnly multi-route view, or modeReSearch or nonSummaryMode for a single route's drawPoints,
 * depending on rerouting. onPostExecute branches on that string. The single-route line passes
 * between the two phases through routeBuilder, and summary lines go into
 * navigationState.summaryRoutes. An AsyncTask executes only once, so RouteDrawer creates a new
 * instance for each drawing.
 */
package com.jalrorio.hud.google.view;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.hud.common.lib.maps.model.RouteLineSettings;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.RouteResult;

import java.util.ArrayList;

final class DrawWholeTask extends AsyncTask<HudSession, Void, String> {
    private RouteLineSettings routeBuilder;
    /**
     * Stays "false" when neither branch of doInBackground applies, which sends onPostExecute to
     * its final branch.
     */
    private String response = "false";
    private MainActivity activity;
    private Handler handler;
    private Messenger messenger;

    DrawWholeTask(MainActivity activity, Handler handler, Messenger messenger) {
        this.handler = handler;
        this.activity = activity;
        this.messenger = messenger;
    }

    /**
     * Runs on the UI thread before doInBackground. It resets the mode and shows the drawing
     * dialog, which each of the three drawing branches later dismisses.
     */
    protected final void onPreExecute() {
        this.response = "false";
        this.activity.showRouteDrawingDialog();
        super.onPreExecute();
    }

    protected final void onPostExecute(String responseValue) {
        super.onPostExecute(responseValue);

        // The comparison ignores case. "isCancelled" matches no branch, but a cancelled AsyncTask
        // gets onCancelled instead of onPostExecute.
        if (responseValue.equalsIgnoreCase("SummaryMode")) {
            // Summary mode draws the alternatives from summaryRoutes and ends by updating the
            // route buttons rather than calling sendHudMessage.
            this.activity.clearMapOverlays();
            this.activity.drawSummaryRoute();
            this.activity.dismissProgressDialog();

            new StringBuilder("onPostExecute - response : ").append(this.response);
            this.activity.refreshRouteMarkers();
            this.activity.drawWaypointMarkers();
            this.activity.moveCameraToRoute();
            this.activity.updateRouteButtons();
        } else if (responseValue.equalsIgnoreCase("nonSummaryMode")) {
            // Draws the routeBuilder that doInBackground set in the same run.
            this.activity.drawRoutePolyline(this.routeBuilder);
            this.activity.clearRouteData();
            this.activity.dismissProgressDialog();
            new StringBuilder("onPostExecute - response : ").append(this.response);
            this.activity.refreshRouteMarkers();
            this.activity.drawWaypointMarkers();
            this.activity.moveCameraToRoute();
            this.activity.sendHudMessage();
        } else if (responseValue.equalsIgnoreCase("modeReSearch")) {
            // Rerouting redraws like single-route mode but skips moving the camera, and sends code
            // 34 to the bound messenger instead.
            this.activity.drawRoutePolyline(this.routeBuilder);
            this.activity.clearRouteData();
            this.activity.dismissProgressDialog();
            new StringBuilder("onPostExecute - response : ").append(this.response);
            this.activity.refreshRouteMarkers();
            this.activity.drawWaypointMarkers();

            final Message resumeMessage = Message.obtain();
            resumeMessage.what = 34;
            try {
                this.messenger.send(resumeMessage);
            } catch (RemoteException e) {
                // A failed send is only printed; the route that was just drawn stays on the map.
                e.printStackTrace();
            }
        } else {
            new StringBuilder("onPostExecute - response : ").append(this.response);
            // nothing to draw: the route failure (14) closes the drawing dialog and says so
            this.handler.sendEmptyMessage(14);
        }
    }

    protected final void onProgressUpdate(Void... values) {}

    /**
     * Runs on a worker thread and writes navigationState.summaryRoutes directly. Only element 0 of
     * the arguments is read.
     */
    protected final String doInBackground(HudSession... navigationData) {
        if (navigationData[0].navigationState.summaryOnly) {
            // Either way summaryRoutes ends up as a new empty list, so lines from an earlier
            // summary never remain.
            if (navigationData[0].navigationState.summaryRoutes != null) {
                navigationData[0].navigationState.summaryRoutes = null;
                navigationData[0].navigationState.summaryRoutes = new ArrayList();
            } else {
                navigationData[0].navigationState.summaryRoutes = new ArrayList();
            }

            new StringBuilder("mdata[0].mSummaryParserRoutes.size()").append(navigationData[0].routes.size());

            // Creates one line per route, width 10, colored by index. Route i reads
            // HudProtocol.routeColors[i], so there must be at least as many colors as routes; for
            // example, three routes use colors 0, 1 and 2.
            for (int i = 0; i < navigationData[0].routes.size(); ++i)
                navigationData[0].navigationState.summaryRoutes.add(new RouteLineSettings()
                        .width(10.0f)
                        .color(HudProtocol.routeColors[i])
                        .points(((RouteResult) navigationData[0].routes.get(i)).overviewPoints));

            // Cancellation is checked only after all lines are built, not inside the loop.
            if (this.isCancelled()) return "isCancelled";
            response = "SummaryMode";
        } else if (navigationData[0].directionsRoute.drawPoints != null) {
            // A single route is drawn as one blue line, width 8.
            this.routeBuilder = new RouteLineSettings().width(8.0f).color(Color.BLUE).points(navigationData[0].directionsRoute.drawPoints);
            if (this.isCancelled()) return "isCancelled";
            if (navigationData[0].navigationState.rerouting) {
                response = "modeReSearch";
            } else {
                response = "nonSummaryMode";
            }
        }

        return response;
    }
}
