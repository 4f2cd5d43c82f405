/*
 * Handles map marker clicks; only the car marker is acted on, opening a location dialog at its
 * position when no drive or simulation runs.
 */
package com.jalrorio.hud.google.view;

import android.widget.Toast;

import com.hud.common.lib.maps.MapEventCallback;
import com.hud.common.lib.maps.model.MapMarker;
import com.jalrorio.hud.google.R;

final class StartCheckListener implements MapEventCallback
{
	private MainActivity activity;

	StartCheckListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onMarkerClick(MapMarker marker)
	{
		if (marker.equals(activity.waypointCarMarker))
		{
			// While a drive or simulation runs, the click is consumed and only a toast is shown.
			if (!activity.appData.navigationState.driveIdle || !activity.appData.navigationState.simulationIdle)
			{
				Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.view_toast_start_btn_check_cancel), Toast.LENGTH_SHORT).show();
			}
			else
			{
				activity.showLocationDialog(marker.getPosition());
				return false;
			}
			// True is returned only for the car marker while busy; every other path returns false.
			return true;
		}
		return false;
	}
}
