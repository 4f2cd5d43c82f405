package com.jalrorio.hud.google;

import static org.junit.Assert.*;

import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.NavigationState;
import com.jalrorio.hud.google.navigation.NavigationUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules guidance rests on: route matching, step lookup, densifying, bearing, zoom, progress. */
@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {
	/**
	 * There are 111195 m per degree of latitude.
	 */
	static final double STEP = 10 / 111195.0; // about 10 m of latitude

	/** 20 points 10 m apart, due north. */
	static DirectionsRoute line() {
		DirectionsRoute r = new DirectionsRoute();
		for (int i = 0; i < 20; i++) r.polylinePoints.add(new GeoPoint(37.5 + i * STEP, 127.0));
		return r;
	}

	static NavigationState at(double metresNorth, double metresEast, boolean entering) {
		NavigationState s = new NavigationState();
		// There are about 88200 m per degree of longitude near latitude 37.5.
		s.currentLocation = new GeoPoint(37.5 + metresNorth / 111195.0, 127.0 + metresEast / 88200.0);
		s.tryingEnterRoute = entering;
		return s;
	}

	@Test
	public void findNearestRouteIndexMatchesEntersAndReportsErrors() {
		DirectionsRoute r = line();
		assertEquals(-1, NavigationUtils.findNearestRouteIndex(null, r));
		assertEquals(-1, NavigationUtils.findNearestRouteIndex(new NavigationState(), null));

		// entering the route: a point within 20 m ends entry mode and becomes the position
		NavigationState s = at(52, 5, true);
		assertEquals(5, NavigationUtils.findNearestRouteIndex(s, r));
		assertFalse(s.tryingEnterRoute);
		assertEquals(5, s.pointIndex);
		// 20-50 m away: still entering (-2); over 200 m from every point: -1
		s = at(50, 35, true);
		assertEquals(-2, NavigationUtils.findNearestRouteIndex(s, r));
		assertTrue(s.tryingEnterRoute);
		assertEquals(0, s.pointIndex);
		assertEquals(-1, NavigationUtils.findNearestRouteIndex(at(50, 300, true), r));

		// on the route: the scan start moves past points more than 50 m behind
		s = at(121, 0, false);
		assertEquals(12, NavigationUtils.findNearestRouteIndex(s, r));
		assertEquals(8, s.minStartIndex);
		// later points only: back at the start there is no match (-1), twice in a row is the
		// opposite direction (-3); a match past index 1 clears that
		s.currentLocation = r.polylinePoints.get(0);
		assertEquals(-1, NavigationUtils.findNearestRouteIndex(s, r));
		assertEquals(1, s.deviationCount);
		// The start is reset so the next call scans from the first point.
		s.minStartIndex = 0;
		// 300 m north is 110 m past the last point, which is at 190 m.
		s.currentLocation = new GeoPoint(37.5 + 300 / 111195.0, 127.0);
		assertEquals(-3, NavigationUtils.findNearestRouteIndex(s, r));
		assertTrue(s.oppositeDirection);
		s.minStartIndex = 0;
		s.currentLocation = r.polylinePoints.get(6);
		assertEquals(6, NavigationUtils.findNearestRouteIndex(s, r));
		assertEquals(0, s.deviationCount);
		assertFalse(s.oppositeDirection);
	}

	@Test
	public void stepIndexDensifyBearingZoomAndProgress() {
		// step lookup: index i lies in step k when warnings[k-1] <= i < warnings[k]
		DirectionsRoute r = line();
		r.tbtPointIndices = new ArrayList<>(Arrays.asList(0, 10, 19));
		NavigationState s = new NavigationState();
		// Each pair is a point index and the expected step. Index 19, the last step index, gives
		// -1.
		int[][] cases = { { 0, 0 }, { 5, 1 }, { 10, 2 }, { 18, 2 }, { 19, -1 } };
		for (int[] c : cases) {
			s.pointIndex = c[0];
			assertEquals("index " + c[0], c[1], NavigationUtils.findTbtIndex(s, r));
			// The result is also stored in the state.
			assertEquals(c[1], s.tbtIndex);
		}
		r.tbtPointIndices = null;
		assertEquals(-1, NavigationUtils.findTbtIndex(s, r));

		// densify: 35 m gets 3 evenly spaced points, 9 m none; the originals stay in order
		GeoPoint a = new GeoPoint(37.5, 127.0), b = new GeoPoint(37.5 + 35 / 111195.0, 127.0),
				c = new GeoPoint(37.5 + 44 / 111195.0, 127.0);
		// 35 m / 4 gives 8.75 m spacing. The 9 m leg is left alone, so there are 3 + 3 = 6 points.
		ArrayList<GeoPoint> pts = NavigationUtils.interpolatePoints(new ArrayList<>(Arrays.asList(a, b, c)));
		assertEquals(6, pts.size());
		assertSame(a, pts.get(0));
		assertSame(b, pts.get(4));
		assertSame(c, pts.get(5));
		for (int i = 1; i < 4; i++) {
			assertEquals(8.75, NavigationUtils.distanceBetween(pts.get(i - 1), pts.get(i)), 0.2);
		}

		// bearing in degrees clockwise from north, 0..360
		GeoPoint o = new GeoPoint(37.5, 127.0);
		assertEquals(0, NavigationUtils.bearingBetween(o, new GeoPoint(37.6, 127.0)), 0.01);
		assertEquals(90, NavigationUtils.bearingBetween(o, new GeoPoint(37.5, 127.1)), 0.1);
		assertEquals(180, NavigationUtils.bearingBetween(o, new GeoPoint(37.4, 127.0)), 0.01);
		assertEquals(270, NavigationUtils.bearingBetween(o, new GeoPoint(37.5, 126.9)), 0.1);

		// zoom: 18 below 40 km/h, 0.2 less per 10 km/h, 11.8 from 340; the mean of the last 10
		// calls, floored to one decimal
		assertEquals(18.0, zoomAfterNineAt0(39), 1e-9);
		// 179.8 / 10 = 17.98, floored to 17.9.
		assertEquals(17.9, zoomAfterNineAt0(40), 1e-9); // (9 * 18 + 17.8) / 10
		// 99 is six 10 km/h steps from 40: 18 - 6 * 0.2 = 16.8. The mean is 17.88, floored to
		// 17.8.
		assertEquals(17.8, zoomAfterNineAt0(99), 1e-9); // (9 * 18 + 16.8) / 10
		// 173.8 / 10 = 17.38, floored to 17.3.
		assertEquals(17.3, zoomAfterNineAt0(345), 1e-9); // (9 * 18 + 11.8) / 10

		// progress: point index * 100 / points + 1; 0 without a route
		DirectionsRoute big = new DirectionsRoute();
		for (int i = 0; i < 200; i++) big.polylinePoints.add(o);
		s.pointIndex = 50;
		// 50 * 100 / 200 + 1 = 26.
		assertEquals(26, NavigationUtils.getRouteProgressPercent(s, big));
		s.pointIndex = 199;
		// 199 * 100 / 200 is 99 in integer division, and adding 1 gives 100.
		assertEquals(100, NavigationUtils.getRouteProgressPercent(s, big));
		assertEquals(0, NavigationUtils.getRouteProgressPercent(s, new DirectionsRoute()));
		assertEquals(0, NavigationUtils.getRouteProgressPercent(null, big));
	}

	private static double zoomAfterNineAt0(int speed) {
		// The smoothing keeps its values across calls. Nine calls at 0 fix all but the newest,
		// whatever ran before.
		for (int i = 0; i < 9; i++) NavigationUtils.computeSmoothedZoom(0);
		return NavigationUtils.computeSmoothedZoom(speed);
	}
}
