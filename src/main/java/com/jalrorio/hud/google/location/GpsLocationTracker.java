/*
 * Feeds device location into the shared HudSession. The constructor seeds the session's sensor
 * state from the last known fix, stores today's sunrise and sunset in the preferences as HHMM
 * values, and registers for location updates about once a second. Each fix in onLocationChanged
 * overwrites session.sensorState and posts message 21 to the handler. A separate float copy in
 * sensorState keeps the latest live fix, which GpsStatusHandler reads through this class's
 * package-private fields when satellites drop. stopTracking undoes both registrations and needs a
 * constructor that got past its null check.
 */
package com.jalrorio.hud.google.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.SensorState;
import com.jalrorio.hud.google.sun.SunTimeCalculator;

import java.util.Calendar;
import java.util.TimeZone;

public final class GpsLocationTracker implements LocationListener
{
	/**
	 * Receives message 27 once from the constructor and message 21 for every fix; GpsStatusHandler
	 * also posts its own message 21 through it.
	 */
	Handler handler;
	private Context context;
	HudSession session;
	/**
	 * Tracker-owned copy of the latest live fix, separate from session.sensorState. Before the
	 * first onLocationChanged it is the freshly built SensorState, not the last known location.
	 */
	SensorState sensorState;

	/**
	 * Sunrise and sunset in HHMM form; 600 and 1800 (06:00 and 18:00) remain when there is no last
	 * known location.
	 */
	private double dayStartTime;
	private double dayEndTime;

	LocationManager locationManager;

	private Location lastLocation;
	private final GpsStatus.Listener statusListener;
	private String provider;

	public GpsLocationTracker(final Context context, final Handler gpsHandler, final HudSession data)
	{
		this.dayStartTime = 600.0;
		this.dayEndTime = 1800.0;
		// Created before the null check because a final field must be assigned on every path,
		// including the early return.
		this.statusListener = new GpsStatusHandler(this);

		// On this early return, context, handler, session and locationManager stay null, so
		// neither location updates nor the status listener get registered.
		if( data == null || data.sensorState == null)
		{
			return;
		}
		this.context = context;
		this.handler = gpsHandler;

		new Handler();

		this.session = data;
		// The session's sensor state is replaced, so anything still holding the previous
		// SensorState object no longer sees updates.
		this.session.sensorState = new SensorState();
		this.sensorState = new SensorState();
		final Criteria locationCriteria = new Criteria();
		locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
		locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(true);
		locationCriteria.setSpeedRequired(true);
		locationCriteria.setCostAllowed(true);

		this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
		// Registered only after session and sensorState are assigned, because GpsStatusHandler
		// dereferences both.
		this.locationManager.addGpsStatusListener(this.statusListener);
		// Switched-off providers count too, so there is a provider while location is off and its
		// updates start once it is switched on.
		this.provider = this.locationManager.getBestProvider(locationCriteria, false);
		// When the chosen provider has no cached fix, the network provider's cached fix is tried
		// instead.
		this.lastLocation = this.locationManager.getLastKnownLocation(this.provider);
		if (this.lastLocation == null)
		{
			this.lastLocation = this.locationManager.getLastKnownLocation("network");
			if (this.lastLocation != null)
			{
				final StringBuilder sb = new StringBuilder("lastLocation_NETWORK : ");
				sb.append(this.lastLocation.toString());
			}
		}
		else
		{
			final StringBuilder sb2 = new StringBuilder("lastLocation : ");
			sb2.append(this.lastLocation.toString());
		}

		// Message 27 goes out in both branches; a null obj tells the receiver that no starting
		// position is known.
		if (this.lastLocation == null)
		{
			final Message msg = gpsHandler.obtainMessage();
			msg.what = 27;
			msg.obj = null;
			gpsHandler.sendMessage(msg);
		}
		else
		{
			// A cached fix is not a live GPS reading, so availability stays false until a fix or a
			// status event sets it. Speed converts m/s to km/h: 10 m/s becomes 36 km/h.
			this.session.sensorState.gpsAvailable = false;
			this.session.sensorState.altitude = (float)this.lastLocation.getAltitude();
			this.session.sensorState.longitude = (float)this.lastLocation.getLongitude();
			this.session.sensorState.latitude = (float)this.lastLocation.getLatitude();
			this.session.sensorState.direction = this.lastLocation.getBearing();
			this.session.sensorState.speedKmh = (float)(this.lastLocation.getSpeed() * 3.6);
			final Message msg = gpsHandler.obtainMessage();
			msg.what = 27;
			msg.obj = this.session.sensorState;
			gpsHandler.sendMessage(msg);
		}
		// Minimum interval of 1000 ms and minimum distance of 0 m, so fixes keep arriving even
		// when the device is stationary.
		this.locationManager.requestLocationUpdates(this.provider, 1000L, 0.0f, this);
		if (this.lastLocation != null)
		{
			// Uses today's date in the default time zone with the seeded position. Example: if
			// getHours returns 6 and getMinutes returns 45, the stored value is 6 * 100 + 45 =
			// 645.
			final Calendar calendar = Calendar.getInstance();
			final TimeZone tzone = TimeZone.getDefault();
			final SunTimeCalculator stc = new SunTimeCalculator(this.lastLocation, tzone.getID());
			this.dayStartTime = stc.getSunrise(calendar);
			this.dayEndTime = stc.getSunset(calendar);
			// convert to HHMM form
			this.dayStartTime = SunTimeCalculator.getHours(this.dayStartTime) * 100 + SunTimeCalculator.getMinutes(this.dayStartTime);

			this.dayEndTime = SunTimeCalculator.getHours(this.dayEndTime) * 100 + SunTimeCalculator.getMinutes(this.dayEndTime);
		}
		// The HHMM sunrise and sunset are stored in the preferences' sunrise and sunset times.
		this.session.preferences.sunriseTime = dayStartTime;
		this.session.preferences.sunsetTime = dayEndTime;
	}

	@Override
	public final void onLocationChanged(final Location location)
	{
		// Does nothing when the constructor returned early, since session is then null.
		if (location != null && this.session != null && this.session.sensorState != null)
		{
			// The previous latitude and longitude are moved into previousLatitude and previousLongitude
			// before being overwritten, so they always hold the fix before the current one.
			this.session.sensorState.previousLatitude = this.session.sensorState.lastLatitude;
			this.session.sensorState.previousLongitude = this.session.sensorState.lastLongitude;
			this.session.sensorState.lastLatitude = location.getLatitude();
			this.session.sensorState.lastLongitude = location.getLongitude();
			this.session.sensorState.gpsAvailable = true;
			this.session.sensorState.altitude = location.getAltitude();
			this.session.sensorState.longitude = location.getLongitude();
			this.session.sensorState.latitude = location.getLatitude();
			this.session.sensorState.direction = location.getBearing();
			this.session.sensorState.speedKmh = location.getSpeed() * 3.6;
			final StringBuilder sb = new StringBuilder("GPS onLocationChanged => LATITUDE :");
			sb.append(this.session.sensorState.latitude);
			sb.append(" LONGITUDE :");
			sb.append(this.session.sensorState.longitude);
			sb.append(" DIRECTION :");
			sb.append(this.session.sensorState.direction);
			sb.append(" SPEED :");
			sb.append(this.session.sensorState.speedKmh);
			sb.append(" ALTITUDE :");
			sb.append(this.session.sensorState.altitude);

			// The message carries the session's own SensorState object, not a snapshot, so a
			// receiver that reads it later sees any newer fix written into the same object.
			final Message msg = this.handler.obtainMessage();
			msg.what = 21;
			msg.obj = this.session.sensorState;
			this.handler.sendMessage(msg);

			// The same fix is stored again, cast to float, in the tracker's copy. GpsStatusHandler
			// copies these fields back into the session when fewer than two satellites are used in
			// the fix.
			this.sensorState.gpsAvailable = true;
			this.sensorState.altitude = (float)location.getAltitude();
			this.sensorState.longitude = (float)location.getLongitude();
			this.sensorState.latitude = (float)location.getLatitude();
			this.sensorState.direction = location.getBearing();
			this.sensorState.speedKmh = (float)(location.getSpeed() * 3.6);
		}
	}

	/**
	 * Provider on/off and status changes are ignored; availability comes from fixes here and from
	 * GpsStatusHandler.
	 */
	@Override
	public final void onProviderDisabled(final String provider)
	{
	}

	@Override
	public final void onProviderEnabled(final String provider)
	{
	}

	@Override
	public final void onStatusChanged(final String provider, final int status, final Bundle extras)
	{
	}

	/**
	 * Removes both registrations made in the constructor; nothing in this class registers them
	 * again.
	 */
	public final void stopTracking()
	{
		this.locationManager.removeUpdates(this);
		this.locationManager.removeGpsStatusListener(this.statusListener);
	}
}
