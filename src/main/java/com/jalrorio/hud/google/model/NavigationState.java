/*
 * Holds the mutable state of navigation guidance: flags for guidance, simulation and rerouting,
 * the current position and remaining totals, step and point indices, and route and search results.
 * All fields are public and set from outside this class. Only clearState acts on them, and
 * HudSession.clearAll calls it before dropping the object.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;

import java.util.ArrayList;

public final class NavigationState {

	public boolean guidanceStarted = false;
	public boolean rerouting = false;
	public boolean simulationStarted = false;
	public boolean muted = false;
	public boolean simulationIdle = true;
	public boolean driveIdle = true;
	public boolean tryingEnterRoute = true;
	public boolean nearDestination = false;
	public boolean oppositeDirection = false;
	public int deviationCount = 0;
	public boolean followCamera = true;
	public GeoPoint origin = null;
	public GeoPoint destination = null;
	/**
	 * Starts as a point at 0,0, not null, unlike origin and destination.
	 */
	public GeoPoint currentLocation = new GeoPoint( 0.00, 0.00 );
	public MapBounds viewBox = null;
	public int remainDistance = 0;
	public int remainDuration = 0;
	public int pointIndex = 0;
	public int tbtIndex = 0;
	public boolean summaryOnly = false;
	public int routeIndex = 0;
	/**
	 * Starts null, as searchResults does, so readers check for null both before and after
	 * clearState.
	 */
	public ArrayList summaryRoutes = null;
	public boolean routeReady = false;
	public int state = 100;
	public int simulationIndex = 0;
	public int minStartIndex = 0;
	public CameraPosition viewCamera = null;
	public String searchQuery = "";
	public ArrayList searchResults = null;
	public boolean previewAvailable = false;
	public int progress = 0;
	public ClockTime clockTime = new ClockTime();
	public int oppositeCount = 0;
	public boolean skipArrival = false;
	public boolean routeStale = false;
	
	/**
	 * After this, summaryRoutes and searchResults are null until reassigned. Flags and position are kept.
	 */
	public final void clearState() {
		if( this.viewBox != null ) {
			this.viewBox = null;
		}	//	end if
		
		// Each list is emptied and trimmed before the reference is dropped, so any other holder of
		// the same list also sees it empty.
		if( this.summaryRoutes != null ) {
			this.summaryRoutes.clear();
			this.summaryRoutes.trimToSize();
			this.summaryRoutes = null;
		}	//	end if
		
		if( this.searchResults != null ) {
			this.searchResults.clear();
			this.searchResults.trimToSize();
			this.searchResults = null;
		}	//	end if
	}
	
}
