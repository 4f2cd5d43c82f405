/*
 * Holds the parameters of one Google Directions API query and turns them into a GET URL string.
 * The three builders share one shape: join the waypoints with "|", append each parameter as
 * name=value, then add an avoid clause from the two flags. They differ only in where the origin
 * and the language come from. The copy constructor copies each field into a new waypoint list, so
 * later adds to either list do not affect the other, and clearWaypoints drops the waypoint list
 * entirely.
 */
package com.jalrorio.hud.google.model;

import com.hud.common.lib.maps.model.GeoPoint;

import java.util.ArrayList;

public final class DirectionsRequest {

	public String originText = "";
	public String destinationText = "";
	/**
	 * Raw list; the copy constructor casts each element to String, so only strings may be stored
	 * here.
	 */
	public ArrayList waypoints = new ArrayList();
	public String sensor = "true";
	public String region = "";
	public String units = "metric";
	public String mode = "driving";
	public String languageTag = "en";
	public String alternatives = "true";
	
	public boolean avoidTolls = false;
	public boolean avoidHighways = false;
	
	public DirectionsRequest() {
		
	}
	
	/**
	 * String.toString() returns the same instance, so the strings are shared while the waypoint
	 * list itself is new.
	 */
	public DirectionsRequest( DirectionsRequest directionsRequest ) {
		for( int i = 0; i < directionsRequest.waypoints.size(); i++ ) {
			this.waypoints.add( ( (String) directionsRequest.waypoints.get( i ) ).toString() );
		}
		this.originText = directionsRequest.originText.toString();
		this.destinationText = directionsRequest.destinationText.toString();
		this.sensor = directionsRequest.sensor.toString();
		this.region = directionsRequest.region.toString();
		this.units = directionsRequest.units.toString();
		this.mode = directionsRequest.mode.toString();
		this.languageTag = directionsRequest.languageTag.toString();
		this.alternatives = directionsRequest.alternatives.toString();
		this.avoidTolls = directionsRequest.avoidTolls;
		this.avoidHighways = directionsRequest.avoidHighways;
	}
	
	public final String buildUrl() {
		String url = HudProtocol.url("https://maps.googleapis.com/maps/api/directions/json?");
		String waypointsLine = "";
		int waypointsCount = this.waypoints.size();
		// Puts a separator only between elements: waypoints A, B, C give "A|B|C". With none, the
		// waypoints parameter is still sent, as "optimize:true|" followed by nothing.
		if( !waypoints.isEmpty() ) {
			for( int i = 0; i < ( waypointsCount - 1 ); i++ ) {
				waypointsLine += waypoints.get( i ) + "|";
			}
			waypointsLine += waypoints.get( waypointsCount - 1 );
		}
		url += ( "origin=" + this.originText + "&" );
		url += ( "destination=" + this.destinationText + "&" );
		// optimize:true is always sent, which asks the Directions service to reorder the
		// intermediate waypoints.
		url += ( "waypoints=optimize:true|" + waypointsLine + "&" );
		url += ( "sensor=" + this.sensor + "&" );
		url += ( "region=" + this.region + "&" );
		url += ( "units=" + this.units + "&" );
		url += ( "mode=" + this.mode + "&" );
		url += ( "language=" + this.languageTag + "&" );
		url += ( "alternatives=" + this.alternatives );
		
		// Both flags give a single avoid parameter, "tolls|highways". With neither flag nothing is
		// added, so alternatives stays the last parameter.
		if( this.avoidTolls && this.avoidHighways ) {
			url += "&avoid=tolls|highways";
		}	else if( this.avoidTolls ) {
			url += "&avoid=tolls";
		} else if( this.avoidHighways ) {
			url += "&avoid=highways";
		}
		
		return url;
	}
	
	/**
	 * Same as buildUrl, except that the language parameter comes from the argument instead of
	 * languageTag.
	 */
	public final String buildUrlWithLanguage( String language ) {
		String url = HudProtocol.url("https://maps.googleapis.com/maps/api/directions/json?");
		String waypointsLine = "";
		int waypointsCount = this.waypoints.size();
		if( !waypoints.isEmpty() ) {
			for( int i = 0; i < ( waypointsCount - 1 ); i++ ) {
				waypointsLine += waypoints.get( i ) + "|";
			}
			waypointsLine += waypoints.get( waypointsCount - 1 );
		}
		url += ( "origin=" + this.originText + "&" );
		url += ( "destination=" + this.destinationText + "&" );
		url += ( "waypoints=optimize:true|" + waypointsLine + "&" );
		url += ( "sensor=" + this.sensor + "&" );
		url += ( "region=" + this.region + "&" );
		url += ( "units=" + this.units + "&" );
		url += ( "mode=" + this.mode + "&" );
		url += ( "language=" + language + "&" );
		url += ( "alternatives=" + this.alternatives );
		
		if( this.avoidTolls && this.avoidHighways ) {
			url += "&avoid=tolls|highways";
		}	else if( this.avoidTolls ) {
			url += "&avoid=tolls";
		} else if( this.avoidHighways ) {
			url += "&avoid=highways";
		}
		
		return url;
	}
	
	/**
	 * Replaces originText with the given point as "lat,lng" (latitude 37.5 and longitude 127.0
	 * give origin=37.5,127.0) and takes the language from the argument. Only this builder checks
	 * waypoints for null, the state clearWaypoints leaves.
	 */
	public final String buildUrlFromLocation( GeoPoint location, String language ) {
		String url = HudProtocol.url("https://maps.googleapis.com/maps/api/directions/json?");
		String waypointsLine = "";
		int waypointsCount = this.waypoints == null ? 0 : this.waypoints.size();
		if( this.waypoints != null && !this.waypoints.isEmpty() ) {
			for( int i = 0; i < ( waypointsCount - 1 ); i++ ) {
				waypointsLine += ( this.waypoints.get( i ) + "|" );
			}
			waypointsLine += this.waypoints.get( waypointsCount - 1 );
		}
		url += ( "origin=" + location.latitude + "," + location.longitude + "&" );
		url += ( "destination=" + this.destinationText + "&" );
		url += ( "waypoints=optimize:true|" + waypointsLine + "&" );
		url += ( "sensor=" + this.sensor + "&" );
		url += ( "region=" + this.region + "&" );
		url += ( "units=" + this.units + "&" );
		url += ( "mode=" + this.mode + "&" );
		url += ( "language=" + language + "&" );
		url += ( "alternatives=" + this.alternatives );
		
		if( this.avoidTolls && this.avoidHighways ) {
			url += "&avoid=tolls|highways";
		}	else if( this.avoidTolls ) {
			url += "&avoid=tolls";
		} else if( this.avoidHighways ) {
			url += "&avoid=highways";
		}
		
		return url;
	}
	
	/**
	 * Empties and shrinks the list before dropping it, so any other holder of the same list sees
	 * it empty and the field is null afterwards.
	 */
	public final void clearWaypoints() {
		if( this.waypoints != null ) {
			this.waypoints.clear();
			this.waypoints.trimToSize();
			this.waypoints = null;
		}
	}
	
}
