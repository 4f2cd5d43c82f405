package com.jalrorio.hud.google.model;

/**
 * Plain holder for the GPS readings of the latest fixes, all zero until written.
 */
public final class SensorState {

	public boolean gpsAvailable = false;

	public double altitude = 0.0;
	public double longitude = 0.0;
	public double latitude = 0.0;

	public double direction = 0.0;
	public double speedKmh = 0.0;
	public double previousLongitude = 0.0;
	
	public double previousLatitude = 0.0;
	public double lastBearing = 0.0;

	public int sampleCount = 0;
	public double lastLongitude = 0.0;
	public double lastLatitude = 0.0;

}
