package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

/**
 * One computed route. clear() leaves every list null and routeState 1.
 */
public final class RouteResult {

	public ArrayList<RouteLeg> legs = null;
	public GeoPoint origin = null;
	public GeoPoint destination = null;
	public String summary = "";
	public int totalDistance = 0;
	public int totalDuration = 0;
	public ArrayList overviewPoints = null;
	public String routeStatus = "none";
	public int routeState = 0;	//	set to 1 by clear()
	public ArrayList<String> alternativeRoutes = new ArrayList<String>();
	public ArrayList<GeoPoint> routeWarnings = new ArrayList<GeoPoint>();
	
	public final void clear() {
		if( this.legs != null ) {
			for( int i = 0; i < this.legs.size(); i++ ) {
				if( this.legs != null ) {
					// Each leg must be a RouteLeg, and each non-null step must be a RouteStep with
					// non-null points.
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
		this.origin = null;
		this.destination = null;
		this.summary = "";
		this.totalDistance = 0;
		this.totalDuration = 0;
		
		if( this.overviewPoints != null ) {
			this.overviewPoints.clear();
			this.overviewPoints.trimToSize();
			this.overviewPoints = null;
		}
		
		this.routeStatus = "";
		this.routeState = 1;
		
		if( this.alternativeRoutes != null ) {
			this.alternativeRoutes.clear();
			this.alternativeRoutes.trimToSize();
			this.alternativeRoutes = null;
		}
		
		if( this.routeWarnings != null ) {
			this.routeWarnings.clear();
			this.routeWarnings.trimToSize();
			this.routeWarnings = null;
		}
	}
	
}
