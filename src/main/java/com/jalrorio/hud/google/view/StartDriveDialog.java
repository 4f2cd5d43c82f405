/*
 * Dialog that starts a real drive or a simulation for the current request. Each tap closes the
 * sliding drawer. When MainActivity's service is bound, the request must pass checks in order: no
 * drive or simulation running, a destination set, then GPS or an origin. After that, a handler
 * message carries requestCurrent: 45 for a drive, 38 for a simulation with a non-empty origin, or
 * 39 when the origin is empty but GPS is available. Each start sets simulationMode, closes the
 * left menu if it is open and hides the main menu panels.
 */
package com.jalrorio.hud.google.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudSession;

public final class StartDriveDialog extends Dialog implements View.OnClickListener {
    private MainActivity activity;
    private HudSession navigationData;

    private RelativeLayout driveButton;
    private RelativeLayout simulationButton;

    public StartDriveDialog(MainActivity activity, HudSession navigationData) {
        // Same translucent theme as MarkerClickDialog; onCreate applies the same dim settings.
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.navigationData = navigationData;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.50f;
        this.getWindow().setAttributes(params);

        // The layout must provide startDrive and startSimulation.
        this.setContentView(R.layout.dialog_marker_click_start);

        this.driveButton = (RelativeLayout) this.findViewById(R.id.startDrive);
        this.simulationButton = (RelativeLayout) this.findViewById(R.id.startSimulation);

        this.driveButton.setOnClickListener(this);
        this.simulationButton.setOnClickListener(this);
    }

    public final void onClick(View view) {
        // The drawer closes on every tap, before any check and even when the service is not bound.
        this.activity.setSlidingDrawerOpen(false);
        switch (view.getId()) {
            case R.id.startDrive:
                // When the service is not bound, nothing starts and the dialog just closes.
                if (this.activity.serviceBound) {
                    // Each failed check shows a toast and breaks before dismiss, so the dialog
                    // stays open for another choice.
                    if (!this.navigationData.navigationState.driveIdle || !this.navigationData.navigationState.simulationIdle) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
                        break;
                    } else if (this.navigationData.requestCurrent.destinationText.equalsIgnoreCase("")) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_destination), Toast.LENGTH_LONG).show();
                        break;
                    } else if (!this.navigationData.sensorState.gpsAvailable) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_gps), Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // Marks this run as a real drive in MainActivity.
                        this.activity.simulationMode = false;
                        if (MainActivity.leftMenuOpen)
                            activity.toggleLeftMenu();
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_current_driving), Toast.LENGTH_LONG).show();
                        // The handler gets requestCurrent itself as the message object, so later
                        // changes to it are visible to the handler.
                        final Message handlerMessage = this.activity.handler.obtainMessage();
                        handlerMessage.what = 45;
                        handlerMessage.obj = this.navigationData.requestCurrent;
                        this.activity.handler.sendMessage(handlerMessage);
                        // The control panels are hidden while navigating.
                        this.activity.mainMenuStart.setVisibility(View.INVISIBLE);
                        this.activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
                        this.activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
                        this.activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
                        this.activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
                    }
                }

                this.dismiss();
                break;

            case R.id.startSimulation:
                if (this.activity.serviceBound) {
                    if (!this.navigationData.navigationState.driveIdle || !this.navigationData.navigationState.simulationIdle) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
                        break;
                    } else if (this.navigationData.requestCurrent.destinationText.equalsIgnoreCase("")) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_destination), Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // The pending origin, written by MarkerClickDialog's startSet or by
                        // SearchDialog's origin button, replaces the current origin before the
                        // source is chosen.
                        this.navigationData.requestCurrent.originText = this.navigationData.requestPending.originText;
                        // A non-empty origin sends code 38; an empty origin falls back to GPS with
                        // code 39.
                        if (!this.navigationData.requestCurrent.originText.equalsIgnoreCase("")) {
                            this.activity.simulationMode = true;
                            if (MainActivity.leftMenuOpen)
                                activity.toggleLeftMenu();
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_origin_simulation), Toast.LENGTH_LONG).show();
                            final Message simulationMessage = this.activity.handler.obtainMessage();
                            simulationMessage.what = 38;
                            simulationMessage.obj = this.navigationData.requestCurrent;
                            this.activity.handler.sendMessage(simulationMessage);
                            this.activity.mainMenuStart.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
                        } else if (this.navigationData.sensorState.gpsAvailable) {
                            this.activity.simulationMode = true;
                            if (MainActivity.leftMenuOpen)
                                activity.toggleLeftMenu();
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_current_simulation), Toast.LENGTH_LONG).show();
                            final Message gpsMessage = this.activity.handler.obtainMessage();
                            gpsMessage.what = 39;
                            gpsMessage.obj = this.navigationData.requestCurrent;
                            this.activity.handler.sendMessage(gpsMessage);
                            this.activity.mainMenuStart.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuDrivingCancel.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute1.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute2.setVisibility(View.INVISIBLE);
                            this.activity.mainMenuRoute3.setVisibility(View.INVISIBLE);
                        } else {
                            // With neither an origin nor GPS, only a toast is shown; unlike the
                            // earlier checks, this case still reaches dismiss.
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_nogps_noorigin), Toast.LENGTH_LONG).show();
                        }
                    }
                }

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
