package com.jalrorio.hud.google.view;

import android.widget.SeekBar;

import com.jalrorio.hud.google.R;

/**
 * Brightness values are applied only when the drag ends, not on every progress step.
 */
final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private MainActivity activity;

	BrightnessSeekListener(MainActivity activity)
	{
		this.activity = activity;
	}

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
				// Progress 0 is stored as 1, so a saved brightness is never below 1.
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preference.brightnessDay = 1;
				} else
				{
					activity.appData.preference.brightnessDay = seekBar.getProgress();
				}

				activity.updatePreferenceMessage();
				break;
			}

			case R.id.view_preference_seekBar_brightnight:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preference.brightnessNight = 1;
				} else
				{
					activity.appData.preference.brightnessNight = seekBar.getProgress();
				}

				activity.updatePreferenceMessage();
				break;
			}

			case R.id.view_preference_seekBar_brightdaytime_imercury:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preference.brightnessDayImercury = 1;
				} else
				{
					activity.appData.preference.brightnessDayImercury = seekBar.getProgress();
				}

				activity.updatePreferenceMessage();
				break;
			}

			case R.id.view_preference_seekBar_brightnight_imercury:
			{
				if (seekBar.getProgress() <= 0)
				{
					activity.appData.preference.brightnessNightImercury = 1;
				} else
				{
					activity.appData.preference.brightnessNightImercury = seekBar.getProgress();
				}

				activity.updatePreferenceMessage();
				break;
			}

			default:
			{
				break;
			}
		}
		// updatePreferenceMessage runs a second time here, and once for ids that match no case.
		activity.updatePreferenceMessage();
	}
}
