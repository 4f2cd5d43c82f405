package com.jalrorio.hud.google.view;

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
		// Selecting the same index again is ignored, so neither the language nor the save runs
		// twice.
		if (position == activity.appData.preference.languageIndex) return;

		activity.appData.preference.languageIndex = position;
		activity.appData.trip.languageTag = com.a.a.a.c.b.a(activity.appData.preference.languageIndex);

		activity.updatePreferenceMessage();
		activity.savePreferences();
	}

	@Override public final void onNothingSelected(AdapterView parent)
	{
	}
}
