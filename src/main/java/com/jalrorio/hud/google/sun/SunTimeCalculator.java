/*
 * Estimates local sunrise and sunset, in fractional hours, for a fixed location and named time
 * zone using a day-of-year solar approximation. getSunrise and getSunset share computeTime, which
 * first switches the given Calendar to this time zone. It then reads the day of year, zone offset
 * and instant from it. getHours and getMinutes split a result such as 6.75 into 6 and 45. They
 * round the minutes, so 6.999 becomes 7:00 rather than 6:60. A result of 0 means no rise or set
 * that day.
 */
package com.jalrorio.hud.google.sun;

import android.location.Location;

import java.util.Calendar;
import java.util.TimeZone;

public final class SunTimeCalculator {

	private Location location;

	private TimeZone timeZone;

	public SunTimeCalculator(final Location location, final String timeZoneName) {
		this.location = location;
		timeZone = TimeZone.getTimeZone(timeZoneName);
	}

	public final double getSunrise(final Calendar date) {
		return computeTime(date, true);
	}

	public final double getSunset(final Calendar date) {
		return computeTime(date, false);
	}

	public static int getHours(final double time) {
		int hours = (int) Math.floor(time);
		final double minutes = (time - hours) * 60;
		if ((int)Math.round(minutes) == 60)
			hours++;
		return hours;
	}

	public static int getMinutes(final double time) {
		final double hours = (int)Math.floor(time);
		final int minutes = (int)Math.round((time - hours) * 60);
		return (minutes == 60) ? 0 : minutes;
	}

	/**
	 * Computes the local time of sunrise or sunset in hours for the given day,
	 * or 0 when the sun does not rise or set on that day.
	 */
	private double computeTime(final Calendar date, final boolean sunrise) {
		// This changes the caller's Calendar, which keeps the new zone after the call.
		date.setTimeZone(timeZone);

		final double t = getLongitudeHours();
		// The event is first placed near 6:00 or 18:00 local mean time; longitude 30 gives t 2, so
		// sunrise time is (6 - 2) / 24, about 0.167 day.
		final double hour = (sunrise) ?  6 : 18;
		final double time = (hour - t) / 24;
		final double julianDate = date.get(Calendar.DAY_OF_YEAR) + time;

		final double meanSunAnomaly = julianDate * 0.9856 - 3.289;
		final double meanSunAnomalyRad = Math.toRadians(meanSunAnomaly);
		double tempSunFromEarth = 0.0;

		tempSunFromEarth = meanSunAnomaly
				+ (1.916 * Math.sin(meanSunAnomalyRad)) 
				+ ((0.020 * Math.sin(2.0 * meanSunAnomalyRad)) + 282.634);
		if (tempSunFromEarth > 360.0)
			tempSunFromEarth = tempSunFromEarth - 360.0;

		final double sunTrueLong = tempSunFromEarth;
		final double sunTrueLongRad = Math.toRadians(sunTrueLong);
		final double sinDec = 0.39782 * Math.sin(sunTrueLongRad);
		final double cosDec = Math.cos(Math.asin(sinDec));

		final double zenithRad = Math.toRadians(90.8333);

		double ha = 0.0;
		final double latitudeRad = Math.toRadians(location.getLatitude()); 
		ha = (Math.cos(zenithRad) - (sinDec * Math.sin(latitudeRad))) / (cosDec * Math.cos(latitudeRad));

		// A cosine outside -1..1 means the sun never crosses the 90.8333 degree zenith that day,
		// so 0 is returned.
		if ((ha < -1.0) || (ha > 1.0)) return 0.0;
		double ra = 0.0;
		ha = (sunrise)? 360.0 - Math.toDegrees(Math.acos(ha)) : Math.toDegrees(Math.acos(ha));
		ha = ha / 15.0;
		ra = Math.toDegrees(Math.atan(Math.toRadians(Math.toDegrees(Math.tan(Math.toRadians(sunTrueLong))) * 0.91764)));
		if (ra < 0.0) { ra = ra + 360.0; } 
		else if (ra > 360.0) { ra = ra - 360.0; }
		// Moving right ascension into the same 90 degree quadrant as the true longitude keeps the
		// arctangent result on the right side; dividing by 15 turns degrees into hours.
		final double longitudeQuadrant = 90.0 * (int)(sunTrueLong / 90.0);
		final double raQuadrant = 90.0 * (int)(ra / 90.0);
		ra = (longitudeQuadrant - raQuadrant + ra) / 15.0;
		double sunlocationhours = ra + ha - (0.06571 * julianDate) - 6.622;
		if (sunlocationhours < 0.0) { sunlocationhours = sunlocationhours + 24.0; }
		else if (sunlocationhours > 24.0) { sunlocationhours = sunlocationhours - 24.0; }
		double universalTime = 0.0;
		universalTime = sunlocationhours - t;
		double localTime = 0.0;
		localTime = universalTime + (date.get(Calendar.ZONE_OFFSET)) / (60000.0 * 60);

		// One whole hour is added when the date falls in daylight time for this zone.
		if (timeZone.inDaylightTime(date.getTime())) { localTime = localTime + 1; }
		
		// Quick check to make sure proper bound
		if (localTime > 24) {
			localTime = localTime - 24;
		}

		return localTime;
	}

	private double getLongitudeHours() {
		return (location.getLongitude() / 15.0);
	}
}
