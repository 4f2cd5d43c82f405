/*
 * Dialog for a tapped map point that sets it as the route's start or end. Each choice writes the
 * point into the request as a "latitude,longitude" string and reverse-geocodes it through
 * NavigationUtils. On success it updates MainActivity's text fields and markers, hides the car
 * marker and pushes an (address, coordinates) pair onto historyPairs. When no drive or simulation
 * is running and a route can be requested, it opens the start dialog through showStartDriveDialog.
 * A failed lookup only shows a toast and then closes.
 */
package com.jalrorio.hud.google.view;

import com.hud.common.lib.maps.model.GeoPoint;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.navigation.NavigationUtils;

public final class MarkerClickDialog extends Dialog implements View.OnClickListener {
    private MainActivity activity;
    private GeoPoint point;
    private HudSession navigationData;

    private RelativeLayout startButton;
    private RelativeLayout endButton;

    public MarkerClickDialog(MainActivity activity, HudSession navigationData, GeoPoint point) {
        // The translucent, title-less theme keeps the map visible behind the dim layer set in
        // onCreate.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.navigationData = navigationData;
        this.point = point;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The dim-behind flag makes the dimAmount of 0.50 take effect.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.50f;
        this.getWindow().setAttributes(params);

        // The layout must contain startSet and endSet, which onClick tells apart by view id.
        this.setContentView(R.layout.dialog_marker_click);

        this.startButton = (RelativeLayout) this.findViewById(R.id.startSet);
        this.endButton = (RelativeLayout) this.findViewById(R.id.endSet);

        this.startButton.setOnClickListener(this);
        this.endButton.setOnClickListener(this);
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.startSet:
                // The start point is written to both requestCurrent and requestPending, so a later
                // copy from requestPending (in the endSet branch or in StartDriveDialog) keeps it.
                // For example, (37.5, 127.0) becomes "37.5,127.0".
                this.navigationData.requestCurrent.originText = new StringBuilder(String.valueOf(this.point.latitude)).append(",").append(this.point.longitude).toString();
                this.navigationData.requestPending.originText = new StringBuilder(String.valueOf(this.point.latitude)).append(",").append(this.point.longitude).toString();
                // The lookup runs inside the click handler on the UI thread, and the handler waits
                // for its result. A null result takes the toast branch.
                String startMarkerAddress = NavigationUtils.reverseGeocode(this.point, this.activity.getApplicationContext());
                if (startMarkerAddress != null) {
                    this.activity.setOriginText(startMarkerAddress);
                    this.activity.setStartAddress(startMarkerAddress);
                    this.activity.setStartMarker(this.point);
                    new StringBuilder("address : ").append(startMarkerAddress);
                    // The car marker stays hidden until MapLocationListener shows it again on its
                    // next update.
                    this.activity.waypointCarMarker.setVisible(false);
                    // Inserting the address at 0 and the coordinates at 1 gives the layout that
                    // HistoryDialog's listeners read as entries 2k and 2k+1.
                    this.navigationData.preferences.historyPairs.add(0, startMarkerAddress);
                    this.navigationData.preferences.historyPairs.add(1, new StringBuilder(String.valueOf(this.point.latitude)).append(",").append(this.point.longitude).toString());
                    // The settings dialog opens only when no drive or simulation runs and a
                    // destination exists. Otherwise the break skips closing the drawer and this
                    // dialog.
                    if (!this.navigationData.navigationState.driveIdle || !this.navigationData.navigationState.simulationIdle || this.navigationData.requestCurrent.destinationText.equalsIgnoreCase("")) {
                        break;
                    }
                    this.activity.showStartDriveDialog();
                } else {
                    // On failure the request still holds the new coordinates; only the address
                    // fields and markers stay unchanged.
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.view_toast_marker_failed_get_address_message), Toast.LENGTH_SHORT).show();
                }
                this.activity.setSlidingDrawerOpen(false);
                this.dismiss();
                break;
            case R.id.endSet:
                // The end point goes only into requestCurrent; requestPending is left as it was.
                this.navigationData.requestCurrent.destinationText = new StringBuilder(String.valueOf(this.point.latitude)).append(",").append(this.point.longitude).toString();
                String endMarkerAddress = NavigationUtils.reverseGeocode(this.point, this.activity.getApplicationContext());
                if (endMarkerAddress != null) {
                    this.activity.setDestinationText(endMarkerAddress);
                    this.activity.setEndAddress(endMarkerAddress);
                    this.activity.setEndMarker(this.point);
                    new StringBuilder("address : ").append(endMarkerAddress);
                    this.activity.waypointCarMarker.setVisible(false);
                    // The coordinates go in at 0 and the address is then inserted before them.
                    // This gives the same (address, coordinates) order as the start branch.
                    this.navigationData.preferences.historyPairs.add(0, new StringBuilder(String.valueOf(this.point.latitude)).append(",").append(this.point.longitude).toString());
                    this.navigationData.preferences.historyPairs.add(0, endMarkerAddress);
                    // Same guard as the start branch: a running drive or simulation leaves the
                    // drawer and this dialog open.
                    if (!this.navigationData.navigationState.driveIdle || !this.navigationData.navigationState.simulationIdle || this.navigationData.requestCurrent.destinationText.equalsIgnoreCase("")) {
                        break;
                    }
                    // The pending origin replaces the current one, so an origin chosen earlier
                    // through startSet or SearchDialog takes effect.
                    this.navigationData.requestCurrent.originText = this.navigationData.requestPending.originText;
                    // With an empty origin and no GPS fix, the start dialog is not offered and
                    // this dialog stays open.
                    if (this.navigationData.requestCurrent.originText.equalsIgnoreCase("") && !this.navigationData.sensorState.gpsAvailable) {
                        break;
                    }
                    this.activity.showStartDriveDialog();
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.view_toast_marker_failed_get_address_message), Toast.LENGTH_SHORT).show();
                }
                this.activity.setSlidingDrawerOpen(false);
                this.dismiss();
                break;
        }
    }

    /**
     * Back closes the dialog, and the key is still passed to Dialog.onKeyDown.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
