/*
 * Opens the HUD registration dialog when the HUD search button in preferences is clicked; every
 * other id is ignored.
 */
package com.jalrorio.hud.google.view;

import android.view.View;

import com.jalrorio.hud.google.R;

final class PreferenceClickListener implements View.OnClickListener
{
	private MainActivity activity;

	PreferenceClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.view_preference_but_hudsearch:
			{
				activity.showHudRegisterDialog();
			}
		}
	}
}
