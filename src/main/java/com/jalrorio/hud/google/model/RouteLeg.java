package com.jalrorio.hud.google.model;

import com.hud.map.model.GeoPoint;

import java.util.ArrayList;

/**
 * One leg of a route. steps holds RouteStep objects, and DirectionsRoute.clear() casts them as
 * such.
 */
public final class RouteLeg {

	public int index = 0;
	public ArrayList steps = null;
	public int distance = 0;
	public int duration = 0;
	public String summary = "";
	public GeoPoint startLocation = null;
	public String endAddress = "";
	public GeoPoint endLocation = null;
	
}
