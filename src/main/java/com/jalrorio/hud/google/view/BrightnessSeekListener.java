/*
 * Saves four brightness preferences from seek bars when the user lifts their finger, not while
 * dragging, and pushes them to the service through the activity. Each matching bar's progress goes
 * into one field of the activity's shared preferences, and then sendPreferencesToService runs.
 */
package com.jalrorio.hud.google.view;

import android.widget.SeekBar;

import com.jalrorio.hud.google.R;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private MainActivity activity;

	BrightnessSeekListener(MainActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Empty on purpose in effect: values are read only in onStopTrackingTouch, so positions during
	 * a drag are never stored.
	 */
	@Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
	}

	@Override public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override public final void onStopTrackingTouch(SeekBar seekBar)
	{
		switch (seekBar.getId())
		{
			case R.id.view_preference_seekBar_brightdaytime:
			{
				// A progress of 0 or below is stored as 1, so every brightness value kept here is
				// at least 1; e.g. progress 0 stores 1 and progress 7 stores 7.
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preferences.brightDaytime = 1;
				} else
				{
					activity.appData.preferences.brightDaytime = seekBar.getProgress();
				}

				activity.sendPreferencesToService();
				break;
			}

			case R.id.view_preference_seekBar_brightnight:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preferences.brightNight = 1;
				} else
				{
					activity.appData.preferences.brightNight = seekBar.getProgress();
				}

				activity.sendPreferencesToService();
				break;
			}

			case R.id.view_preference_seekBar_brightdaytime_imercury:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preferences.brightDaytimeImercury = 1;
				} else
				{
					activity.appData.preferences.brightDaytimeImercury = seekBar.getProgress();
				}

				activity.sendPreferencesToService();
				break;
			}

			case R.id.view_preference_seekBar_brightnight_imercury:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preferences.brightNightImercury = 1;
				} else
				{
					activity.appData.preferences.brightNightImercury = seekBar.getProgress();
				}

				activity.sendPreferencesToService();
				break;
			}

			default:
			{
				break;
			}
		}
		// sendPreferencesToService runs a second time here, and once for ids that match no case.
		activity.sendPreferencesToService();
	}
}
