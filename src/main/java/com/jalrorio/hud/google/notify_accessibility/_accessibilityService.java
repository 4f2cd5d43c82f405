/*
 * Forwards notification text from accessibility events to a shared message handler, but only for
 * packages in the configured mirror list. configure stores the handler and preferences in static
 * fields shared by every instance. Until both are set, events are dropped or not posted.
 * onServiceConnected limits delivery to notification state changes. Each event's text parts are
 * joined, compared with the last accepted text, and posted as message 55 with a per-package
 * priority.
 */
package com.jalrorio.hud.google.notify_accessibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.os.Message;
import android.view.accessibility.AccessibilityEvent;

import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.service.ServiceMessageHandler;

import java.util.List;

public class _accessibilityService extends AccessibilityService
{
	private static ServiceMessageHandler serviceHandler = null;
	private static HudPreferences config = null;
	/**
	 * Set to each newly accepted text before the handler check, so the same text arriving again is
	 * skipped even if it was never posted.
	 */
	private String lastMessage = "";

	/**
	 *
	 * @param hdl the service handler
	 * @param cfg the service configuration
	 */
	public static void configure(ServiceMessageHandler hdl,
			HudPreferences cfg)
	{
		serviceHandler = hdl;
		config = cfg;
	}

	@Override
	protected void onServiceConnected()
	{
		// Set the type of events that this service wants to listen to.  Others
		// won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

		// Set the type of feedback your service will provide.
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;

		// Set the notification timeout
		info.notificationTimeout = 100;
		// A null package list lets events from every package through; filtering by package happens
		// later against mirrorApps.
		info.packageNames = null;
		info.flags = AccessibilityServiceInfo.DEFAULT;
		setServiceInfo(info);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event)
	{
		List<CharSequence> texts = event.getText();
		int textCount = texts.size();

		if (textCount > 0) {
			String msg = "";
			// Every part but the last gets ", " after it, so parts "Alice" and "Hi" become "Alice,
			// Hi".
			for (int i = 0; i < (textCount - 1); i++) {
				msg += texts.get(i).toString() + ", ";
			}

			msg += texts.get(textCount - 1).toString();
			if (msg.length() == 0)
				return;

			String packageName = event.getPackageName().toString();

	    	new StringBuilder()
	    		.append("eventName : ")
	    		.append(packageName)
	    		.append(", msg : ")
	    		.append(msg);

			// only mirror notifications of the configured apps, skipping repeats
			if ((config == null) || (config.mirrorApps == null))
				return;

			if (config.mirrorApps.isEmpty())
				return;

			// defaultPackages is rebuilt from mirrorApps on each event that passes the checks
			// above.
			config.defaultPackages = new String[config.mirrorApps.size()];
			config.mirrorApps.toArray(config.defaultPackages);

			if (config.mirrorApps.contains(packageName)) {
				if (!lastMessage.equals(msg)) {
					lastMessage = msg;
					if (serviceHandler != null) {
						msg = msg.replace("\n", " - ");

						Message message = serviceHandler.obtainMessage();
						message.what = 55;
						// The priority comes from packagePriorities for the sending package, or 10
						// when that package has no entry.
						message.arg1 = (config.packagePriorities.get(packageName) != null)
								? config.packagePriorities.get(packageName)
								: 10;
						message.obj = msg;

						serviceHandler.sendMessage(message);
					}
				}
			}
		}
	}

	@Override
	public void onInterrupt()
	{
	}
}
