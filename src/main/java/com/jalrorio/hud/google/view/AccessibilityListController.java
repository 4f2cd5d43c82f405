/*
 * Builds and refreshes the notification list shown in the main activity, and holds the state its
 * click listener reads. The constructor creates a fresh labelToPackage map, an ArrayAdapter over
 * notifyItems and the ListView, then calls refreshList. refreshList reads the system accessibility
 * settings, rebuilds the rows and sets each row's checked state from the preferences. Rows 0 and 1
 * are always the call and SMS switches, and further rows appear only when hudType is 1.
 */
package com.jalrorio.hud.google.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 核心组件，为accessibilityList提供了各种操作
 */
public final class AccessibilityListController {

	private String tag = "AccessbilityListView";
	ListView listView;
	/**
	 * True only when the system reports accessibility on and the enabled-services string contains
	 * this app's service string; it is recomputed on each refreshList.
	 */
	boolean accessibilityEnabled;
	/**
	 * Row texts in display order, so ListView position i shows entry i.
	 */
	ArrayList notifyItems = new ArrayList();
	private AdapterView.OnItemClickListener itemClickListener = new AccessibilityItemClickListener(this);
	private Context context;
	MainActivity activity;
	private ArrayAdapter adapter;
	HudSession settingsModel;

	/**
	 * 建立对象和初始化
	 * 建立对象所属的Activity
	 * 设置Context
	 * 设置对应的数据模型
	 * 数据模型的Map<String,String> lablePackage初始化
	 * 根据这个Activity和对应的attribute R.id.view_preference_notify_list设置对应的ListView
	 * 将adapter设置给ListView
	 * 设置对应点击的选择条目
	 * 刷新ListView中的选择条目
	 * 保存Activity中的基本信息
	 * 更新这个Activity中的信息
	 */
	public AccessibilityListController(MainActivity activity, HudSession settingsModel) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.settingsModel = settingsModel;
		// Replaces any existing map, so labels are rebuilt from scratch by refreshList below.
		this.settingsModel.preferences.labelToPackage = new HashMap<String, String>();
		this.adapter = new ArrayAdapter(this.context, R.layout.listview_notifylist, this.notifyItems);
		this.listView = (ListView) this.activity.findViewById(R.id.view_preference_notify_list);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
		// Needs listView and adapter set first, because refreshList checks rows on listView and
		// notifies the adapter.
		refreshList();
		activity.savePreferences();
		activity.sendPreferencesToService();
	}

	/**
	 * 对于ListView中的显示内容，设置选择，删除
	 */
	public final void refreshList() {
		// 检查accessibility界面中是否打开 - 默认没有打开
		this.accessibilityEnabled = false;
		try {
			// 读取系统设置中的数据判断是否是可以访问的
			int access = Settings.Secure.getInt(this.context.getContentResolver(),
					"accessibility_enabled");
			// Any value other than 1 leaves accessibilityEnabled false; a missing setting throws,
			// is caught below and gives the same result.
			if (access == 1) {
				String services = Settings.Secure.getString(this.context.getContentResolver(),
						"enabled_accessibility_services");
				if ((services != null) 
					&& (services.contains(this.context.getString(R.string.accessibilityService_URL)))) {
					this.accessibilityEnabled = true;
				}
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Both lists are cleared together, so row text and the label map stay in step for the
		// click listener.
		this.notifyItems.clear();
		//清空PACKAGE,PackageName
		this.settingsModel.preferences.labelToPackage.clear();
		
		this.notifyItems.add(this.context.getResources().getString(R.string.accessibilityService_Item_Call));
		this.notifyItems.add(this.context.getResources().getString(R.string.accessibilityService_Item_SMS));

		if (this.settingsModel.preferences.displayIncomingCallNumber) {
			//对应位置的将ListView对应检查选择项为true
			this.listView.setItemChecked(0, true);
		} else {
			this.listView.setItemChecked(0, false);
		}
		
		if (this.settingsModel.preferences.displayReceivedSms) {
			this.listView.setItemChecked(1, true);
		} else {
			this.listView.setItemChecked(1, false);
		}
		
		// With any other hudType, only the two switch rows are listed.
		if (this.settingsModel.preferences.hudType == 1) {
			if (this.accessibilityEnabled) {
				//将可以启动的packageName与应用名称和设置标示部分对应起来
				for (String name : this.settingsModel.preferences.allPackages) {
					String label = this.getAppLabel(name);
					if (label != null) {
						this.notifyItems.add(label);
						// Two packages with the same label both get a row, but the map keeps only
						// the later package for that label.
						this.settingsModel.preferences.labelToPackage.put(label, name);
					}
				}
				
				//对于支持AccessibilityService的应用，设置对应选择情况
				for (int i = 2; i < notifyItems.size(); i++) {
					// Starts at index 2 because rows 0 and 1 are the fixed switches; an app row is
					// checked when its package is in mirrorApps.
					String name = this.settingsModel.preferences.labelToPackage
							.get(this.notifyItems.get(i));
					if (this.settingsModel.preferences.mirrorApps.contains(name)) {
						this.listView.setItemChecked(i, true);
					} else {
						this.listView.setItemChecked(i, false);
					}
				}
			} else {
				// A single extra row that sends the user to the system accessibility settings when
				// tapped.
				this.notifyItems.add(this.context.getString(R.string.accessibilityService_Item_GoToNotification_Seeting));
				this.listView.setItemChecked(2, false);
			}
		}
		// The rows may have changed in number or text, so the list view is told to show them anew.
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * 根据packageName获取对应的应用名称
	 */
	private String getAppLabel(String packageName) {
		String label = null;
		PackageManager pm = this.context.getPackageManager();
		try {
			//根据PackageName获取对应的工具和Info
			ApplicationInfo info = pm.getApplicationInfo(packageName, 8192);
			//根据Info获得应用名称
			label = pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null when the package is not installed, and refreshList then skips that package.
		return label;
	}
	
}
