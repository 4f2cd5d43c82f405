/*
 * Copies two route options, avoid highways and avoid tolls, from check boxes into the current
 * route request each time one toggles.
 */
package com.jalrorio.hud.google.view;

import android.widget.CompoundButton;

import com.jalrorio.hud.google.R;

final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	private MainActivity activity;

	OptionCheckedListener(MainActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// The ids are tested one after another, not as else-if; each id matches at most one test,
		// and any other id changes nothing.
		if (compoundButton.getId() == R.id.view_searchresult_checkbox_avoidhighway) {
			if (isChecked) {
				activity.appData.requestCurrent.avoidHighways = true;
			} else {
				activity.appData.requestCurrent.avoidHighways = false;
			}
		}
		if (compoundButton.getId() == R.id.view_preference_checkbox_avoidtolls) {
			if (isChecked) {
				activity.appData.requestCurrent.avoidTolls = true;
			} else {
				activity.appData.requestCurrent.avoidTolls = false;
			}
		}
	}
}
