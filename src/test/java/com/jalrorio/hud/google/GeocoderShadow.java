package com.jalrorio.hud.google;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import webapi.WebApiServer;

/**
 * Stand-in for reverse geocoding, a web service these machines cannot reach: the place of the web
 * stand-in's place list nearest to the point, within 300 m, else nothing.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> found = List.of();
		// Only places within 300 m count; with <=, a later place at the same distance replaces the
		// earlier one.
		float nearest = 300;
		float[] metres = new float[1];
		for (String[] place : WebApiServer.loadPlaces()) {
			// Place columns as used here: 0 the name, 1 the address line, 2 latitude, 3 longitude.
			Location.distanceBetween(latitude, longitude, Double.parseDouble(place[2]), Double.parseDouble(place[3]), metres);
			if (metres[0] <= nearest) {
				nearest = metres[0];
				Address address = new Address(Locale.US);
				address.setFeatureName(place[0]);
				address.setAddressLine(0, place[1]);
				// At most one address comes back, the nearest, whatever maxResults asks.
				found = List.of(address);
			}
		}
		return found;
	}
}
