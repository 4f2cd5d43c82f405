/*
 * One route leg: its steps, distance, duration, and start and end addresses and locations; steps
 * starts null.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

public final class RouteLeg {

	public int stepCount = 0;
	public ArrayList<RouteStep> steps = null;
	public int distance = 0;
	public int duration = 0;
	public String startAddress = "";
	public GeoPoint startLocation = null;
	public String endAddress = "";
	public GeoPoint endLocation = null;
	
}
