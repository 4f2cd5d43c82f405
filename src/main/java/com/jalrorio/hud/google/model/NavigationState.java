package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.CameraPosition;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;

import java.util.ArrayList;

/**
 * Live guidance state. clearState() releases only the route, path and alert lists.
 */
public final class NavigationState {

	public boolean guidanceStarted = false;
	public boolean rerouting = false;
	public boolean arrived = false;
	public boolean muted = false;
	public boolean showTraffic = true;
	public boolean showSteps = true;
	public boolean showSpeed = true;
	public boolean nightMode = false;
	public boolean tunnelMode = false;
	public int zoomLevel = 0;
	public boolean followCamera = true;
	public GeoPoint origin = null;
	public GeoPoint destination = null;
	public GeoPoint currentLocation = new GeoPoint( 0.00, 0.00 );
	public MapBounds currentRoute = null;
	public int currentSpeed = 0;
	public int currentHeading = 0;
	public int distanceToNext = 0;
	public int timeToNext = 0;
	public boolean stepChanged = false;
	public int stepIndex = 0;
	public ArrayList pathPoints = null;
	public boolean pathUpdated = false;
	public int mapZoom = 100;
	public int bearing = 0;
	public int travelMode = 0;
	public CameraPosition guidanceMode = null;
	public String instruction = "";
	public ArrayList alerts = null;
	public boolean announced = false;
	public int elapsedTime = 0;
	public PixelPoint lastPosition = new PixelPoint();
	public int oppositeCount = 0;
	public boolean skipArrival = false;
	public boolean routeStale = false;
	
	/**
	 * After this, pathPoints and alerts are null until reassigned. Flags and position are kept.
	 */
	public final void clearState() {
		if( this.currentRoute != null ) {
			this.currentRoute = null;
		}	//	end if
		
		if( this.pathPoints != null ) {
			this.pathPoints.clear();
			this.pathPoints.trimToSize();
			this.pathPoints = null;
		}	//	end if
		
		if( this.alerts != null ) {
			this.alerts.clear();
			this.alerts.trimToSize();
			this.alerts = null;
		}	//	end if
	}
	
}
