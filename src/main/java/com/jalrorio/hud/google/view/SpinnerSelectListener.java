/*
 * Applies a new spoken-language choice from a spinner: the position becomes ttsLanguage, its
 * language code goes into the current request, then preferences are sent and saved.
 */
package com.jalrorio.hud.google.view;

import com.hud.util.HudUtil;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener
{
	private MainActivity activity;

	SpinnerSelectListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// Selecting the stored position again, including the spinner's initial selection callback,
		// returns early so nothing is resent or resaved.
		if (position == activity.appData.preferences.ttsLanguage) return;

		activity.appData.preferences.ttsLanguage = position;
		activity.appData.requestCurrent.languageTag = HudUtil.languageCode(activity.appData.preferences.ttsLanguage);

		activity.sendPreferencesToService();
		activity.savePreferences();
	}

	@Override public final void onNothingSelected(AdapterView parent)
	{
	}
}
