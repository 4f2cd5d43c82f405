package com.jalrorio.hud.google.view;

import android.os.Message;

import com.hud.common.lib.maps.CameraChangeCallback;
import com.hud.common.lib.maps.model.CameraPosition;

/**
 * Reports a change of the map's bearing to the handler with message 29.
 */
final class MapCameraListener implements CameraChangeCallback
{
	private MainActivity activity;

	MapCameraListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onCameraChange(CameraPosition position)
	{
		// Repeated bearings send nothing. With no handler, lastBearing is left as it is, so the
		// next change is still reported.
		if (position == null || position.bearing == activity.lastBearing || activity.handler == null) return;
		activity.lastBearing = position.bearing;
		Message message = activity.handler.obtainMessage();
		message.what = 29;
		// Boxed so the bearing travels in obj.
		message.obj = Float.valueOf(position.bearing);
		activity.handler.sendMessage(message);
	}
}
