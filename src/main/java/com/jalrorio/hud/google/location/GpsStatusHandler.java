/*
 * Judges GPS availability from satellite counts whenever the platform reports a GPS status event,
 * and writes the result into the tracker's session.sensorState. Events 1 to 4 are
 * GpsStatus.GPS_EVENT_STARTED, STOPPED, FIRST_FIX and SATELLITE_STATUS, and all four run the same
 * test: count the satellites used in the fix. With two or more, gpsAvailable is set and the method
 * returns without a message. With fewer, the session falls back to the tracker's saved last fix
 * with speed zero, and message 21 is posted, the same message onLocationChanged uses.
 */
package com.jalrorio.hud.google.location;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.os.Message;

final class GpsStatusHandler implements GpsStatus.Listener
{
	/**
	 * Reads the tracker's package-private locationManager, handler, session and sensorState, so it
	 * works only with a tracker whose constructor got past its null check.
	 */
	private GpsLocationTracker tracker;

	GpsStatusHandler(final GpsLocationTracker tracker)
	{
		this.tracker = tracker;
	}

	@Override
	public final void onGpsStatusChanged(final int event)
	{
		switch (event)
		{
		case 1:
		{
			// getGpsStatus(null) allocates a fresh GpsStatus snapshot on every call.
			int n = 0;
			for (final GpsSatellite gpsSatellite : this.tracker.locationManager.getGpsStatus(null).getSatellites())
			{
				if (gpsSatellite.usedInFix())
				{
					++n;
				}
			}
			// At least two satellites in the fix count as available; one or none does not.
			// Example: three satellites visible but only one usedInFix gives n = 1, so the
			// fallback below runs.
			if (n > 1)
			{
				this.tracker.session.sensorState.gpsAvailable = true;
				return;
			}
			// Position and bearing are restored from the tracker's float copy of the last live
			// fix. Speed is forced to 0 so the display stops showing motion. Before any live fix
			// that copy is the freshly built SensorState.
			this.tracker.session.sensorState.gpsAvailable = false;
			this.tracker.session.sensorState.altitude = this.tracker.sensorState.altitude;
			this.tracker.session.sensorState.longitude = this.tracker.sensorState.longitude;
			this.tracker.session.sensorState.latitude = this.tracker.sensorState.latitude;
			this.tracker.session.sensorState.direction = this.tracker.sensorState.direction;
			this.tracker.session.sensorState.speedKmh = 0.0;
			final Message msg = this.tracker.handler.obtainMessage();
			msg.what = 21;
			msg.obj = this.tracker.session.sensorState;
			this.tracker.handler.sendMessage(msg);
			return;
		}
		case 2:
		{
			// Returns before querying the location manager when there is no session state to
			// update.
			if (this.tracker.session == null || this.tracker.session.sensorState == null)
			{
				return;
			}
			int n = 0;
			for (final GpsSatellite gpsSatellite : this.tracker.locationManager.getGpsStatus(null).getSatellites())
			{
				if (gpsSatellite.usedInFix())
				{
					++n;
				}
			}
			if (n > 1)
			{
				if (this.tracker.session != null && this.tracker.session.sensorState != null)
				{
					this.tracker.session.sensorState.gpsAvailable = true;
					return;
				}
			}
			else if (this.tracker.session != null && this.tracker.session.sensorState != null)
			{
				this.tracker.session.sensorState.gpsAvailable = false;
				this.tracker.session.sensorState.altitude = this.tracker.sensorState.altitude;
				this.tracker.session.sensorState.longitude = this.tracker.sensorState.longitude;
				this.tracker.session.sensorState.latitude = this.tracker.sensorState.latitude;
				this.tracker.session.sensorState.direction = this.tracker.sensorState.direction;
				this.tracker.session.sensorState.speedKmh = 0.0;

				final Message msg = this.tracker.handler.obtainMessage();
				msg.what = 21;
				msg.obj = this.tracker.session.sensorState;
				this.tracker.handler.sendMessage(msg);
				return;
			}
			break;
		}
		case 3:
		{
			if (this.tracker.session == null || this.tracker.session.sensorState == null)
			{
				return;
			}
			int n = 0;
			for (final GpsSatellite gpsSatellite : this.tracker.locationManager.getGpsStatus(null).getSatellites())
			{
				if (gpsSatellite.usedInFix())
				{
					++n;
				}
			}
			if (n > 1)
			{
				this.tracker.session.sensorState.gpsAvailable = true;
				return;
			}
			this.tracker.session.sensorState.gpsAvailable = false;
			this.tracker.session.sensorState.altitude = this.tracker.sensorState.altitude;
			this.tracker.session.sensorState.longitude = this.tracker.sensorState.longitude;
			this.tracker.session.sensorState.latitude = this.tracker.sensorState.latitude;
			this.tracker.session.sensorState.direction = this.tracker.sensorState.direction;
			this.tracker.session.sensorState.speedKmh = 0.0;

			final Message msg = this.tracker.handler.obtainMessage();
			msg.what = 21;
			msg.obj = this.tracker.session.sensorState;
			this.tracker.handler.sendMessage(msg);
			return;
		}
		// Satellite status events repeat while GPS runs, so this case re-evaluates availability
		// continuously; the other three fire once per start, stop or first fix.
		case 4:
		{
			if (this.tracker.session == null || this.tracker.session.sensorState == null)
			{
				return;
			}
			int n = 0;
			for (final GpsSatellite gpsSatellite : this.tracker.locationManager.getGpsStatus(null).getSatellites())
			{
				if (gpsSatellite.usedInFix())
				{
					++n;
				}
			}
			if (n > 1)
			{
				this.tracker.session.sensorState.gpsAvailable = true;
				return;
			}
			this.tracker.session.sensorState.gpsAvailable = false;
			if (this.tracker.session.sensorState == null)
			{
				return;
			}
			this.tracker.session.sensorState.altitude = this.tracker.sensorState.altitude;
			this.tracker.session.sensorState.longitude = this.tracker.sensorState.longitude;
			this.tracker.session.sensorState.latitude = this.tracker.sensorState.latitude;
			this.tracker.session.sensorState.direction = this.tracker.sensorState.direction;
			this.tracker.session.sensorState.speedKmh = 0.0;

			final Message msg = this.tracker.handler.obtainMessage();
			msg.what = 21;
			msg.obj = this.tracker.session.sensorState;
			this.tracker.handler.sendMessage(msg);
			break;
		}
		default:
			break;
		}
	}
}
