package com.jalrorio.hud.google.view;

import android.widget.CompoundButton;

import com.jalrorio.hud.google.R;

/**
 * Copies the preference check boxes and unit radios into the preferences, then saves them and
 * sends them to the service.
 */
final class PreferenceCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	private MainActivity activity;

	PreferenceCheckedListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Each case changes one field. The pair of unit radios can fire twice for a single choice.
		switch (compoundButton.getId()) {
			case R.id.view_preference_checkbox_usetts:
				activity.appData.preferences.useTts = isChecked;
				break;
			case R.id.view_preference_checkbox_smstospeech:
				activity.appData.preferences.smsToSpeech = isChecked;
				break;
			case R.id.view_preference_checkbox_brightauto:
				activity.appData.preferences.brightAuto = isChecked;
				break;
			case R.id.view_preference_checkbox_brightauto_imercury:
				activity.appData.preferences.brightAutoImercury = isChecked;
				break;
			case R.id.view_preference_checkbox_brightauto_sensor_imercury:
				activity.appData.preferences.brightAutoSensorImercury = isChecked;
				break;
			case R.id.view_preference_radio_metric:
				// Only the radio being checked counts, so the pair changes the value once.
				if (isChecked) activity.appData.preferences.unitSystemIsMetric = true;
				break;
			case R.id.view_preference_radio_imperial:
				if (isChecked) activity.appData.preferences.unitSystemIsMetric = false;
				break;
			default:
				// Other views return here, so nothing is refreshed, saved or sent for them.
				return;
		}
		// The views are refreshed, then saved, then sent, so all three use the same values.
		activity.updatePreferenceViews(activity.appData);
		activity.savePreferences();
		activity.sendPreferencesToService();
	}
}
