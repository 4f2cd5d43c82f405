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

/**
 * Chooses between real driving and simulation for the prepared route and sends the matching
 * handler message.
 */
public final class StartDriveDialog extends Dialog implements View.OnClickListener {
    private MainActivity activity;
    private HudSession navigationData;

    private RelativeLayout driveButton;
    private RelativeLayout simulationButton;

    public StartDriveDialog(MainActivity activity, HudSession oData) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.navigationData = oData;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams v1_1 = new WindowManager.LayoutParams();
        v1_1.flags = 2;
        v1_1.dimAmount = 0.50f;
        this.getWindow().setAttributes(v1_1);

        this.setContentView(R.layout.dialog_marker_click_start);

        this.driveButton = (RelativeLayout) this.findViewById(R.id.startDrive);
        this.simulationButton = (RelativeLayout) this.findViewById(R.id.startSimulation);

        this.driveButton.setOnClickListener(this);
        this.simulationButton.setOnClickListener(this);
    }

    public final void onClick(View view) {
        // The sliding drawer closes on any tap, even when a check below fails.
        this.activity.setSlidingDrawerOpen(false);
        switch (view.getId()) {
            case R.id.startDrive:
                // If routeReady is false, the dialog just closes without a message.
                if (this.activity.serviceBound) {
                    if (!this.navigationData.navigationState.showSteps || !this.navigationData.navigationState.showTraffic) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
                        // Each failed check shows a toast and breaks early, which skips dismiss,
                        // so the dialog stays open.
                        break;
                    } else if (this.navigationData.requestCurrent.destination.equalsIgnoreCase("")) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_destination), 1).show();
                        break;
                    } else if (!this.navigationData.sensorState.active) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_gps), 1).show();
                        break;
                    } else {
                        this.activity.simulationMode = false;
                        if (MainActivity.leftMenuOpen)
                            activity.toggleLeftMenu();
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_current_driving), 1).show();
                        final Message handlerMessage = this.activity.handler.obtainMessage();
                        // Message 45 starts driving with the current request as its payload.
                        handlerMessage.what = 45;
                        handlerMessage.obj = this.navigationData.requestCurrent;
                        this.activity.handler.sendMessage(handlerMessage);
                        // The value 4 is View.INVISIBLE. The control panels are hidden while
                        // navigating.
                        this.activity.mainMenuStart.setVisibility(4);
                        this.activity.mainMenuDrivingCancel.setVisibility(4);
                        this.activity.mainMenuRoute1.setVisibility(4);
                        this.activity.mainMenuRoute2.setVisibility(4);
                        this.activity.mainMenuRoute3.setVisibility(4);
                    }
                }

                this.dismiss();
                break;

            case R.id.startSimulation:
                if (this.activity.serviceBound) {
                    if (!this.navigationData.navigationState.showSteps || !this.navigationData.navigationState.showTraffic) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), 0).show();
                        break;
                    } else if (this.navigationData.requestCurrent.destination.equalsIgnoreCase("")) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_check_destination), 1).show();
                        break;
                    } else {
                        // The pending origin is copied into the current request, so a start chosen
                        // earlier is used for the simulation.
                        this.navigationData.requestCurrent.origin = this.navigationData.requestPending.origin;
                        // A set origin is preferred and sends message 38. With no origin, GPS is
                        // used and sends message 39.
                        if (!this.navigationData.requestCurrent.origin.equalsIgnoreCase("")) {
                            this.activity.simulationMode = true;
                            if (MainActivity.leftMenuOpen)
                                activity.toggleLeftMenu();
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_origin_simulation), 1).show();
                            final Message simulationMessage = this.activity.handler.obtainMessage();
                            simulationMessage.what = 38;
                            simulationMessage.obj = this.navigationData.requestCurrent;
                            this.activity.handler.sendMessage(simulationMessage);
                            this.activity.mainMenuStart.setVisibility(4);
                            this.activity.mainMenuDrivingCancel.setVisibility(4);
                            this.activity.mainMenuRoute1.setVisibility(4);
                            this.activity.mainMenuRoute2.setVisibility(4);
                            this.activity.mainMenuRoute3.setVisibility(4);
                        } else if (this.navigationData.sensorState.active) {
                            this.activity.simulationMode = true;
                            if (MainActivity.leftMenuOpen)
                                activity.toggleLeftMenu();
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_current_simulation), 1).show();
                            final Message gpsMessage = this.activity.handler.obtainMessage();
                            gpsMessage.what = 39;
                            gpsMessage.obj = this.navigationData.requestCurrent;
                            this.activity.handler.sendMessage(gpsMessage);
                            this.activity.mainMenuStart.setVisibility(4);
                            this.activity.mainMenuDrivingCancel.setVisibility(4);
                            this.activity.mainMenuRoute1.setVisibility(4);
                            this.activity.mainMenuRoute2.setVisibility(4);
                            this.activity.mainMenuRoute3.setVisibility(4);
                        } else {
                            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.view_toast_start_btn_nogps_noorigin), 1).show();
                        }
                    }
                }

                this.dismiss();
                break;
        }
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 4:
                this.dismiss();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
