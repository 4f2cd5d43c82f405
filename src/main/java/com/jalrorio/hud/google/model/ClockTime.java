package com.jalrorio.hud.google.model;

/**
 * Time of day as the clock reports it: hours (0-23) and minutes.
 */
public final class ClockTime {

	/**
	 * Plain fields with no checks; the writer keeps the stated ranges.
	 */
	public int   hours;
	public int   minutes;
	
}
