/*
 * One route step: duration, distance, start and end locations, and a point list that starts null.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

public final class RouteStep {

	public int duration = 0;
	public int distance = 0;
	public GeoPoint startLocation = null;
	public GeoPoint endLocation = null;
	public ArrayList<GeoPoint> points = null;
	
}
