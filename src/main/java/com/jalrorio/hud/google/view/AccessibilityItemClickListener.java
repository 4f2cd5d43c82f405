/*
 * Toggles one notification preference for each tapped row of the list that
 * AccessibilityListController fills, then saves and pushes the preferences. Rows 0 and 1 flip the
 * call and SMS display flags. A later row adds or removes an app's package in mirrorApps when
 * accessibility is on, or opens the system accessibility settings when it is off. Row order and
 * the labelToPackage map both come from the controller's refreshList, so this listener relies on
 * that method having run first.
 */
package com.jalrorio.hud.google.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 适用于Accessibility的事件监听器
 */
final class AccessibilityItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Shared controller; its listView, settingsModel, notifyItems, activity and
     * accessibilityEnabled fields are read and written directly here.
     */
    private AccessibilityListController owner;

    AccessibilityItemClickListener(AccessibilityListController owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // Each branch sets the row's checked state and the stored flag together, so the list and
        // the preferences stay in step.
        switch (position) {
            case 0:
            	//对应于来电通知的开关
                if (this.owner.settingsModel.preferences.displayIncomingCallNumber) {
                    this.owner.listView.setItemChecked(position, false);
                    this.owner.settingsModel.preferences.displayIncomingCallNumber = false;
                } else {
                    this.owner.listView.setItemChecked(position, true);
                    this.owner.settingsModel.preferences.displayIncomingCallNumber = true;
                }
                break;
            case 1:
            	//对应于短信通知的开关
                if (this.owner.settingsModel.preferences.displayReceivedSms) {
                    this.owner.listView.setItemChecked(position, false);
                    this.owner.settingsModel.preferences.displayReceivedSms = false;
                } else {
                    this.owner.listView.setItemChecked(position, true);
                    this.owner.settingsModel.preferences.displayReceivedSms = true;
                }
                break;
            default:
            	//对于支持AccessibilityService的应用，设置对应选择情况
                if (this.owner.accessibilityEnabled) {
                    // The tapped row's text is the key into labelToPackage, so a row maps back to
                    // the package it was built from. A label the map lacks gives null, and the tap
                    // then changes nothing but the save below.
                    String packageName = this.owner.settingsModel.preferences.labelToPackage
                            .get(this.owner.notifyItems.get(position));
                    if (packageName != null) {
                        if (this.owner.settingsModel.preferences.mirrorApps
                                .contains(packageName)) {
                            this.owner.settingsModel.preferences.mirrorApps
                                    .remove(packageName);
                            // The package is removed on one tap and added back on the next, so
                            // mirrorApps holds each package at most once through this path.
                            this.owner.listView.setItemChecked(position, false);
                        } else {
                            this.owner.settingsModel.preferences.mirrorApps
                                    .add(packageName);
                            this.owner.listView.setItemChecked(position, true);
                        }
                    }
                } else {
                    //Accessibility服务未开启的时候，不选上
                	this.owner.listView.setItemChecked(position, false);
                    //跳转到Accessibility界面
                	Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                    // accessibilityEnabled is not recomputed here; it keeps the value from the
                    // controller's last refreshList.
                    this.owner.activity.startActivityForResult(intent, 0);
                }
                break;
        }
        //保存配置并更新选择设置信息
        this.owner.activity.savePreferences();
        // Runs after every branch, including the jump to the settings screen, so the saved and
        // sent preferences always match what the list shows.
        this.owner.activity.sendPreferencesToService();
    }
}
