package com.jalrorio.hud.google.view;

import android.widget.TabHost;

/**
 * Preference tab switch; the tab host itself shows the chosen content.
 */
final class TabChangeListener implements TabHost.OnTabChangeListener
{
	/**
	 * Does nothing; the tab host switches the content by itself.
	 */
	@Override public final void onTabChanged(String tabId)
	{
	}
}
