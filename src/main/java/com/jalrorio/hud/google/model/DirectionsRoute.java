package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

/**
 * Parsed directions result. Every list is dropped to null by clear(), so callers must reassign
 * before adding.
 */
public final class DirectionsRoute {

	public ArrayList<RouteLeg> legs = null;
	public GeoPoint southwest = null;
	public GeoPoint northeast = null;
	public String copyrights = "";
	public int totalDistance = 0;
	public int totalDuration = 0;
	public GeoPoint startLocation = null;
	public GeoPoint endLocation = null;
	public ArrayList waypointOrder = null;
	public ArrayList<GeoPoint> polylinePoints = new ArrayList<GeoPoint>();
	public ArrayList bounds = new ArrayList();
	public String overviewPolyline = null;
	public ArrayList<Integer> warnings = new ArrayList<Integer>();
	public ArrayList<String> steps = new ArrayList<String>();
	public ArrayList<String> alternatives = new ArrayList<String>();
	public int status = 0;
	public ArrayList<GeoPoint> errors = new ArrayList<GeoPoint>();
	
	private ArrayList cachedLegs = new ArrayList();
	public ArrayList<GeoPoint> cachedSteps = new ArrayList<GeoPoint>();
	
	/**
	 * Empties nested leg and step point lists before dropping references. Every level is
	 * null-checked, so a partly built route or a second call is tolerated. Afterwards all lists
	 * are null and status is 1.
	 */
	public final void clear() {
		if( this.legs != null ) {
			for( int i = 0; i < this.legs.size(); i++ ) {
				if( this.legs.get( i ) != null ) {
					// legs must hold RouteLeg objects and steps RouteStep objects, or these casts
					// throw.
					if( ( (RouteLeg) this.legs.get( i ) ).steps != null ) {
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
			this.legs.clear();
			this.legs.trimToSize();
			this.legs = null;
		}	//	end if
		this.southwest = null;
		this.northeast = null;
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
		
		if( this.polylinePoints != null ) {
			this.polylinePoints.clear();
			this.polylinePoints.trimToSize();
			this.polylinePoints = null;
		}
		
		if( this.bounds != null ) {
			this.bounds.clear();
			this.bounds.trimToSize();
			this.bounds = null;
		}
		
		this.overviewPolyline = null;
		
		if( this.warnings != null ) {
			this.warnings.clear();
			this.warnings.trimToSize();
			this.warnings = null;
		}
		
		if( this.steps != null ) {
			this.steps.clear();
			this.steps.trimToSize();
			this.steps = null;
		}
		
		if( this.alternatives != null ) {
			this.alternatives.clear();
			this.alternatives.trimToSize();
			this.alternatives = null;
		}
		
		if( this.cachedLegs != null ) {
			this.cachedLegs.clear();
			this.cachedLegs.trimToSize();
			this.cachedLegs = null;
		}
		
		if( this.cachedSteps != null ) {
			this.cachedSteps.clear();
			this.cachedSteps.trimToSize();
			this.cachedSteps = null;
		}
		
		// 1 marks a cleared route, the same value RouteResult.clear() uses.
		this.status = 1;
		
		if( this.errors != null ) {
			this.errors.clear();
			this.errors.trimToSize();
			this.errors = null;
		}
		
	}
	
}
