/*
 * Holds the data of one directions route: a list of RouteLeg, each with RouteStep entries that
 * carry point lists, plus bounds, totals, and point and instruction lists kept at route level.
 * Fields are public and filled by outside code. The only behaviour here is clear(), which
 * HudSession.clearAll calls before dropping the route. Most lists start empty, but legs and
 * waypointOrder start null, so readers must check them.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

public final class DirectionsRoute {

	/**
	 * Starts null, unlike most lists here; clear() walks it down to each step's point list before
	 * nulling it.
	 */
	public ArrayList<RouteLeg> legs = null;
	public GeoPoint boundsNortheast = null;
	public GeoPoint boundsSouthwest = null;
	public String copyrights = "";
	public int totalDistance = 0;
	public int totalDuration = 0;
	public GeoPoint startLocation = null;
	public GeoPoint endLocation = null;
	public ArrayList waypointOrder = null;
	public ArrayList<GeoPoint> polylinePoints = new ArrayList<GeoPoint>();
	public ArrayList overviewPoints = new ArrayList();
	public String firstInstruction = null;
	public ArrayList<Integer> tbtPointIndices = new ArrayList<Integer>();
	public ArrayList<String> instructions = new ArrayList<String>();
	public ArrayList<String> maneuvers = new ArrayList<String>();
	public int legCount = 0;
	public ArrayList<GeoPoint> waypoints = new ArrayList<GeoPoint>();
	
	private ArrayList cachedLegs = new ArrayList();
	public ArrayList<GeoPoint> drawPoints = new ArrayList<GeoPoint>();
	
	/**
	 * Empties nested leg and step point lists before dropping references. Every level is
	 * null-checked, so a partly built route or a second call is tolerated. Afterwards all lists
	 * are null and legCount is 1.
	 */
	public final void clear() {
		if( this.legs != null ) {
			for( int i = 0; i < this.legs.size(); i++ ) {
				if( this.legs.get( i ) != null ) {
					if( ( (RouteLeg) this.legs.get( i ) ).steps != null ) {
						// Each step's point list is emptied and trimmed first, then the step list,
						// then the leg list, so any other object still holding one of these lists
						// sees it empty.
						for( int j = 0; j < ( (RouteLeg) this.legs.get( i ) ).steps.size(); j++ ) {
							if( ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) != null ) {
								if( ( (RouteStep) ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) ).points != null ) {
									( (RouteStep) ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) ).points.clear();
									( (RouteStep) ( (RouteLeg) this.legs.get( i ) ).steps.get( j ) ).points.trimToSize();
								} 	//	end if
							}	//	end if
						}	//	end for j
						( (RouteLeg) this.legs.get( i ) ).steps.clear();
						( (RouteLeg) this.legs.get( i ) ).steps.trimToSize();
					}	//	end if
				}	//	end if
			}	//	end for i
			// legs becomes null, so code that adds legs after clear() must assign a new list
			// first; the same holds for every list cleared below.
			this.legs.clear();
			this.legs.trimToSize();
			this.legs = null;
		}	//	end if
		this.boundsNortheast = null;
		this.boundsSouthwest = null;
		this.copyrights = "";
		this.totalDistance = 0;
		this.totalDuration = 0;
		this.startLocation = null;
		this.endLocation = null;
		if( this.waypointOrder != null ) {
			this.waypointOrder.clear();
			this.waypointOrder.trimToSize();
			this.waypointOrder = null;
		}
		
		// polylinePoints and the other lists that start as empty lists also end null here, not
		// empty, unlike their initial state.
		if( this.polylinePoints != null ) {
			this.polylinePoints.clear();
			this.polylinePoints.trimToSize();
			this.polylinePoints = null;
		}
		
		if( this.overviewPoints != null ) {
			this.overviewPoints.clear();
			this.overviewPoints.trimToSize();
			this.overviewPoints = null;
		}
		
		this.firstInstruction = null;
		
		if( this.tbtPointIndices != null ) {
			this.tbtPointIndices.clear();
			this.tbtPointIndices.trimToSize();
			this.tbtPointIndices = null;
		}
		
		if( this.instructions != null ) {
			this.instructions.clear();
			this.instructions.trimToSize();
			this.instructions = null;
		}
		
		if( this.maneuvers != null ) {
			this.maneuvers.clear();
			this.maneuvers.trimToSize();
			this.maneuvers = null;
		}
		
		if( this.cachedLegs != null ) {
			this.cachedLegs.clear();
			this.cachedLegs.trimToSize();
			this.cachedLegs = null;
		}
		
		if( this.drawPoints != null ) {
			this.drawPoints.clear();
			this.drawPoints.trimToSize();
			this.drawPoints = null;
		}
		
		this.legCount = 1;
		
		if( this.waypoints != null ) {
			this.waypoints.clear();
			this.waypoints.trimToSize();
			this.waypoints = null;
		}
		
	}
	
}
