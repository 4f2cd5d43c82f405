/*
 * Owns the model objects of one running session and tears them down. The constructor creates the
 * sensor state, display settings, navigation state, two directions requests, one route and the
 * preferences, but leaves chunkBitmap null and routes empty. clearAll releases each part, calling
 * the part's own clear method first where one exists, and leaves every field null. clearRoutes
 * does the same for the route list alone.
 */
package com.jalrorio.hud.google.model;

import android.content.Context;

import java.util.ArrayList;

public final class HudSession {

	public SensorState sensorState;
	public RenderSettings displaySettings;
	public NavigationState navigationState;
	public DirectionsRequest requestCurrent;
	public DirectionsRequest requestPending;
	public DirectionsRoute directionsRoute;
	/**
	 * Raw list; both clear methods cast each element to RouteResult, so only RouteResult objects
	 * may be added.
	 */
	public ArrayList routes = new ArrayList();
	public HudPreferences preferences;
	public ChunkBitmap chunkBitmap;
	
	public HudSession( Context context ) {
		this.sensorState = new SensorState();
		this.displaySettings = new RenderSettings();
		this.navigationState = new NavigationState();
		this.requestCurrent = new DirectionsRequest();
		this.requestPending = new DirectionsRequest();
		this.directionsRoute = new DirectionsRoute();
		// HudPreferences(Context) reads string-array resources, so the context must be able to
		// supply them.
		this.preferences = new HudPreferences( context );
		this.chunkBitmap = null;
	}

	public final void clearAll() {
		this.sensorState = null;
		this.displaySettings = null;
        if( this.navigationState != null ) {
        	this.navigationState.clearState();
        	this.navigationState = null;
        }
        
        if( this.requestCurrent != null ) {
        	this.requestCurrent.clearWaypoints();
        	this.requestCurrent = null;
        }
        
        if( this.requestPending != null ) {
        	this.requestPending.clearWaypoints();
        	this.requestPending = null;
        }
        
        this.directionsRoute.clear();
        this.directionsRoute = null;
        
        if( this.routes != null ) {
        	for( int i = 0; i < this.routes.size(); i++ ) {
        		( (RouteResult) this.routes.get( i ) ).clear();
        	}
        	this.routes = null;
        }
        
        if( this.preferences != null ) {
        	this.preferences = null;
        }
        
        // Only the three arrays of the ChunkBitmap are dropped; its length fields keep their
        // values, but the object itself is released right after.
        if( this.chunkBitmap != null ) {
        	if( this.chunkBitmap.data != null ) {
        		this.chunkBitmap.data = null;
        	}
        	if( this.chunkBitmap.receivedMap != null ) {
        		this.chunkBitmap.receivedMap = null;
        	}
        	if( this.chunkBitmap.bits != null ) {
        		this.chunkBitmap.bits = null;
        	}
        	this.chunkBitmap = null;
        }
 	}
	
	/**
	 * Clears each RouteResult and then sets routes to null rather than to an empty list, so a
	 * caller must assign a new list before adding routes again.
	 */
	public final void clearRoutes() {
        if( this.routes != null ) {
        	for( int i = 0; i < this.routes.size(); i++ ) {
        		( (RouteResult) this.routes.get( i ) ).clear();
        	}
        	this.routes = null;
        }
	}
	
}
