package com.jalrorio.hud.google.model;

/**
 * Plain holder for motion and orientation readings, all zero until written.
 */
public final class SensorState {

	public boolean active = false;

	public double accelX = 0.0;
	public double accelY = 0.0;
	public double accelZ = 0.0;

	public double gyroX = 0.0;
	public double gyroY = 0.0;
	public double gyroZ = 0.0;
	
	public double pitch = 0.0;
	public double roll = 0.0;

	public int sampleCount = 0;
	public double heading = 0.0;
	public double speed = 0.0;

}
