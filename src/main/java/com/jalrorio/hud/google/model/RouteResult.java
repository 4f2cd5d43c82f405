/*
 * Holds one route of a directions result with its legs, bounds, totals, summary, info lines and
 * waypoints. HudSession keeps these in its routes list and calls clear() on each one when the
 * routes are dropped.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

/**
 * One computed route. clear() leaves every list null and legCount 1.
 */
public final class RouteResult {

	public ArrayList<RouteLeg> legs = null;
	public GeoPoint northeast = null;
	public GeoPoint southwest = null;
	public String copyrights = "";
	public int totalDistance = 0;
	public int totalDuration = 0;
	public ArrayList overviewPoints = null;
	/**
	 * Starts as "none", but clear() sets it to the empty string.
	 */
	public String routeSummary = "none";
	public int legCount = 0;	//	set to 1 by clear()
	/**
	 * info and waypoints start as empty lists, while legs and overviewPoints start as null.
	 */
	public ArrayList<String> info = new ArrayList<String>();
	public ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
	
	public final void clear() {
		if( this.legs != null ) {
			for( int i = 0; i < this.legs.size(); i++ ) {
				if( this.legs != null ) {
					// Step point lists are emptied first, then each step list, then the leg list,
					// so lists still shared with other objects are left empty as well.
					if( ( (RouteLeg) this.legs.get( i ) ).steps != null ) {
						for( int j = 0; j < ( (RouteLeg) this.legs.get( i ) ).steps.size(); j++ ) {
							if( ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) != null ) {
								( (RouteStep) ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) ).points.clear();
								( (RouteStep) ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) ).points.trimToSize();
							}	//	end if
						}	//	end for j
						( (RouteLeg) this.legs.get( i ) ).steps.clear();
						( (RouteLeg) this.legs.get( i ) ).steps.trimToSize();
					}	//	end if
				}	//	end if
			}	//	end for i
			this.legs.clear();
			this.legs.trimToSize();
			this.legs = null;
		}	//	end if
		this.northeast = null;
		this.southwest = null;
		this.copyrights = "";
		this.totalDistance = 0;
		this.totalDuration = 0;
		
		if( this.overviewPoints != null ) {
			this.overviewPoints.clear();
			this.overviewPoints.trimToSize();
			this.overviewPoints = null;
		}
		
		this.routeSummary = "";
		this.legCount = 1;
		
		if( this.info != null ) {
			this.info.clear();
			this.info.trimToSize();
			this.info = null;
		}
		
		if( this.waypoints != null ) {
			this.waypoints.clear();
			this.waypoints.trimToSize();
			this.waypoints = null;
		}
	}
	
}
