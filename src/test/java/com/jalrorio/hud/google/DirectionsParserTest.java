package com.jalrorio.hud.google;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapBounds;
import com.jalrorio.hud.google.directions.DirectionsParser;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.RouteResult;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/** Rules of DirectionsParser on the web stand-in's directions JSON (City Hall -> Central Station -> Olympic Park). */
@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {
	static final GeoPoint START = new GeoPoint(37.5665, 126.978), VIA = new GeoPoint(37.5553, 126.9706),
			END = new GeoPoint(37.5207, 127.1215);
	static final String FAIL = "JSONPaser is Fail";
	WebApiServer web;
	HudSession session;
	DirectionsParser parser;
	JSONObject json;
	JSONArray routes;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port.
		web = WebApiServer.start(0, TestApp.STORE_VERSION);
		// %7C is '|', which separates the optimize flag from the waypoint. alternatives=true asks
		// for the three routes checked below.
		HttpURLConnection c = (HttpURLConnection) new URL(web.baseUrl() + "/maps/api/directions/json?origin=37.5665,126.978"
				+ "&destination=37.5207,127.1215&waypoints=optimize:true%7C37.5553,126.9706&units=metric&alternatives=true").openConnection();
		try (InputStream in = c.getInputStream()) {
			json = new JSONObject(new String(in.readAllBytes(), UTF_8));
		} finally {
			c.disconnect();
		}
		routes = json.getJSONArray("routes");
		session = new HudSession(RuntimeEnvironment.getApplication());
		parser = new DirectionsParser(session);
	}

	@After
	public void tearDown() {
		web.stop();
	}

	static int sum(JSONArray legs, String key) throws Exception {
		int total = 0;
		for (int g = 0; g < legs.length(); g++) total += legs.getJSONObject(g).getJSONObject(key).getInt("value");
		return total;
	}

	static GeoPoint point(JSONObject o, String key) throws Exception {
		return new GeoPoint(o.getJSONObject(key).getDouble("lat"), o.getJSONObject(key).getDouble("lng"));
	}

	@Test
	public void summariesGiveEachRouteItsInfoAndOwnWaypoints() throws Exception {
		assertEquals("Success", parser.parseSummaries(json));
		assertEquals(3, session.routes.size());
		// Starts at the opposite extremes, so the first route's bounds replace them.
		double south = 90, west = 180, north = -90, east = -180;
		for (int n = 0; n < 3; n++) {
			JSONObject route = routes.getJSONObject(n);
			JSONArray legs = route.getJSONArray("legs");
			RouteResult r = (RouteResult) session.routes.get(n);
			// info is the total metres, whole minutes (duration / 60, so 1500 s gives "25"), and
			// the summary.
			assertEquals(Arrays.asList("" + sum(legs, "distance"), "" + sum(legs, "duration") / 60, route.getString("summary")),
					r.info);
			assertEquals("route " + n, Collections.singletonList(VIA), r.waypoints);
			GeoPoint sw = point(route.getJSONObject("bounds"), "southwest"), ne = point(route.getJSONObject("bounds"), "northeast");
			south = Math.min(south, sw.latitude);
			west = Math.min(west, sw.longitude);
			north = Math.max(north, ne.latitude);
			east = Math.max(east, ne.longitude);
		}
		assertEquals(START, session.navigationState.origin);
		assertEquals(END, session.navigationState.destination);
		MapBounds box = session.navigationState.viewBox;
		// The view box is the union of all three routes' bounds.
		assertEquals(new GeoPoint(south, west), box.southwest);
		assertEquals(new GeoPoint(north, east), box.northeast);

		// failures drop the summaries
		assertEquals(FAIL, parser.parseSummaries(null));
		assertNull(session.routes);
		routes.getJSONObject(2).remove("bounds");
		assertEquals(FAIL, parser.parseSummaries(json));
		assertNull(session.routes);
		assertEquals(FAIL, parser.parseSummaries(new JSONObject("{\"routes\":[],\"status\":\"OK\"}")));
		assertNull(session.routes);
	}

	@Test
	public void routeWalksStepsWithIndicesWaypointAndFinish() throws Exception {
		JSONObject route = routes.getJSONObject(2);
		JSONArray legs = route.getJSONArray("legs");
		assertEquals("Success", parser.parseRoute(json, 2));
		DirectionsRoute d = session.directionsRoute;
		List<GeoPoint> walked = d.polylinePoints;
		assertEquals(START, walked.get(0));
		assertEquals(END, walked.get(walked.size() - 1));
		// No two neighbouring points are equal.
		for (int i = 0; i + 1 < walked.size(); i++) assertNotEquals("point " + i, walked.get(i), walked.get(i + 1));
		int k = 0;
		for (int g = 0; g < legs.length(); g++) {
			JSONArray steps = legs.getJSONObject(g).getJSONArray("steps");
			for (int h = 0; h < steps.length(); h++, k++) {
				// Polyline points carry 5 decimals, hence the 1e-5 degree tolerance.
				GeoPoint start = point(steps.getJSONObject(h), "start_location"), at = walked.get(d.tbtPointIndices.get(k));
				assertEquals("step " + k, start.latitude, at.latitude, 1e-5);
				assertEquals("step " + k, start.longitude, at.longitude, 1e-5);
				// Only the first step of the second leg is the waypoint.
				assertEquals(g == 1 && h == 0, "WAYPOINT".equals(d.maneuvers.get(k)));
				assertEquals(g == 1 && h == 0, d.instructions.get(k).startsWith("Passing a waypoint,"));
			}
		}
		// One index more than there are steps: the final "Finish" entry sits on the last point.
		assertEquals(k + 1, d.tbtPointIndices.size());
		assertEquals(walked.size() - 1, (int) d.tbtPointIndices.get(k));
		assertEquals("Finish", d.maneuvers.get(k));
		assertEquals("Destination will be ahead", d.instructions.get(k).trim());
		assertEquals(Collections.singletonList(VIA), d.waypoints);
		assertEquals(sum(legs, "distance"), d.totalDistance);
		assertEquals(point(route.getJSONObject("bounds"), "southwest"), session.navigationState.viewBox.southwest);
		assertEquals(point(route.getJSONObject("bounds"), "northeast"), session.navigationState.viewBox.northeast);

		// a last instruction without "Destination" ends with "Finish"
		JSONArray lastSteps = legs.getJSONObject(legs.length() - 1).getJSONArray("steps");
		// Removes "Destination" from the last step's instruction.
		lastSteps.getJSONObject(lastSteps.length() - 1).put("html_instructions", "Turn <b>left</b>");
		assertEquals("Success", parser.parseRoute(json, 2));
		assertEquals("Finish", session.directionsRoute.instructions.get(k));
		// failures
		assertEquals(FAIL, parser.parseRoute(null, 0));
		// Without overview_polyline the parse fails, and the route is left with no legs.
		route.remove("overview_polyline");
		assertEquals(FAIL, parser.parseRoute(json, 2));
		assertNull(session.directionsRoute.legs);
	}
}
