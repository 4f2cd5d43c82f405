package com.jalrorio.hud.google;

import static com.jalrorio.hud.google.PlaceSteps.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.hud.common.lib.maps.MapController;
import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.RouteResult;
import com.jalrorio.hud.google.view.MainActivity;
import com.jalrorio.hud.google.view.RouteDrawer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Summary routes, route buttons and info drawer, start, cancel; drive, GPS simulation, failure. */
@RunWith(RobolectricTestRunner.class)
public class RouteFlowTest {
	/**
	 * tearDown calls stop on this without a null check, so each test assigns it before anything
	 * that can fail.
	 */
	TestApp app;

	@After
	public void tearDown() {
		app.stop();
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * True only when all three route buttons share the given visibility; one that differs gives
	 * false.
	 */
	static boolean routeButtons(MainActivity a, int visibility) {
		return a.mainMenuRoute1.getVisibility() == visibility && a.mainMenuRoute2.getVisibility() == visibility
				&& a.mainMenuRoute3.getVisibility() == visibility;
	}

	@Test
	public void simulatePickRouteStartAndCancel() {
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		MapController map = map(a);
		choose(search(a, "city hall"), R.id.view_search_list, 0, R.id.view_search_but_origin);
		choose(search(a, "olympic park"), R.id.view_search_list, 0, R.id.view_search_but_destination);
		a.findViewById(R.id.view_searchresult_but_startsimulation).performClick(); // 38
		assertTrue(TestApp.until(() -> routeButtons(a, View.VISIBLE), 20000));
		assertEquals(3, data.routes.size());
		assertEquals(3, map.getRouteLines().size());
		assertEquals(new GeoPoint(37.5665, 126.978), at(a, R.drawable.marker_start));
		assertEquals(new GeoPoint(37.5207, 127.1215), at(a, R.drawable.marker_end));
		// info drawer of route 1 in metric units
		RouteResult r = (RouteResult) data.routes.get(0);
		String distance = text(a, R.id.view_sliding_routeinformation_result_text_distance);
		// One space, digits, one decimal, then "km"; for example, 12345 m shows as " 12.3km".
		assertTrue(distance, distance.matches(" \\d+\\.\\dkm"));
		// The character class strips the space, k and m, leaving the number; 0.1 allows for the
		// one shown decimal.
		assertEquals(r.totalDistance / 1000.0, Double.parseDouble(distance.replaceAll("[ km]", "")), 0.1);
		assertEquals(" " + r.totalDuration / 60 + "min", text(a, R.id.view_sliding_Routeinformation_result_text_duration));

		// imperial units, then the third route
		a.findViewById(R.id.view_preference_radio_imperial).performClick();
		a.findViewById(R.id.but_main_menu_route3).performClick();
		r = (RouteResult) data.routes.get(2);
		distance = text(a, R.id.view_sliding_routeinformation_result_text_distance);
		assertTrue(distance, distance.matches(" \\d+\\.\\dmile"));
		// 1609.344 m is one international mile, so 16093 m shows as about " 10.0mile"; the class
		// strips the space and the letters.
		assertEquals(r.totalDistance / 1609.344, Double.parseDouble(distance.replaceAll("[ a-z]", "")), 0.11);
		assertEquals(" " + r.routeSummary, text(a, R.id.view_sliding_Routeinformation_result_text_summary));
		// Copied before start, so the check below compares against route 3's points as they were
		// when it was chosen.
		List<GeoPoint> chosen = new ArrayList<>(r.overviewPoints);

		a.findViewById(R.id.but_main_menu_start).performClick(); // 31
		// After start, only the chosen route's line stays on the map.
		assertTrue(TestApp.until(() -> map.getRouteLines().size() == 1, 20000));
		// The LinkedHashSet drops repeated drawn points and keeps first-seen order, so the line
		// must hold the overview points in the same order.
		assertTrue("the third route is drawn", chosen.equals(new ArrayList<>(new LinkedHashSet<>(map.getRouteLines().get(0).getSettings().getPoints()))));
		assertEquals(View.VISIBLE, a.mainMenuDrivingCancel.getVisibility());
		// Lets the drive run so that cancel is tested mid-drive.
		TestApp.run(2000);

		a.findViewById(R.id.but_main_menu_driving_cancel).performClick(); // 42
		TestApp.run(1000);
		assertTrue(map.getRouteLines().isEmpty());
		assertTrue(routeButtons(a, View.INVISIBLE));
		assertEquals(View.INVISIBLE, a.mainMenuDrivingCancel.getVisibility());
		assertEquals(100, data.navigationState.state);
	}

	@Test
	public void driveAndGpsSimulationNeedAFixAndFailureToasts() {
		// The test expects no usable fix after launch, so both start buttons below are refused.
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.978).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		choose(search(a, "olympic park"), R.id.view_search_list, 0, R.id.view_search_but_destination);
		// no fix yet: neither drive nor simulation without an origin starts
		a.findViewById(R.id.view_searchresult_but_startdriving).performClick();
		// Drive and simulation refuse with different toasts: drive asks for GPS, and simulation
		// reports neither GPS nor origin.
		assertTrue(toasted(R.string.view_toast_start_btn_check_gps));
		a.findViewById(R.id.view_searchresult_but_startsimulation).performClick();
		assertTrue(toasted(R.string.view_toast_start_btn_nogps_noorigin));
		TestApp.run(1000);
		// Neither refused click may have requested routes.
		assertTrue(routeButtons(a, View.INVISIBLE));

		TestApp.fix(37.5553, 126.9706, 0f);
		// Waits until the session records the fix; clicking earlier would hit the no-fix toast
		// again.
		assertTrue(TestApp.until(() -> data.sensorState.gpsAvailable, 10000));
		a.findViewById(R.id.view_searchresult_but_startsimulation).performClick(); // 39: from the fix
		assertTrue(TestApp.until(() -> routeButtons(a, View.VISIBLE), 20000));
		assertTrue(a.simulationMode);
		// With no origin chosen, the simulation starts from the fix.
		assertEquals(new GeoPoint(37.5553, 126.9706), data.navigationState.origin);

		a.findViewById(R.id.view_searchresult_but_startdriving).performClick(); // 45
		// The buttons hide at once on the click and show again when the new routes arrive.
		assertTrue(routeButtons(a, View.INVISIBLE));
		assertTrue(TestApp.until(() -> routeButtons(a, View.VISIBLE), 20000));
		assertFalse(a.simulationMode);
		// Driving sends the fix as "lat,lng" text.
		assertEquals("37.5553,126.9706", data.requestCurrent.originText);

		// a destination the directions service can't find
		data.requestCurrent.destinationText = "Atlantis Harbour";
		// The destination is set on the current request directly, so this click requests it.
		a.findViewById(R.id.view_searchresult_but_startsimulation).performClick();
		assertTrue(toasted(R.string.view_toast_fail));
		// A failed request leaves no route buttons.
		assertTrue(routeButtons(a, View.INVISIBLE));

		// a drawing with no summary and no route line fails too, and its dialog closes
		data.navigationState.summaryOnly = false;
		// Not summary-only and no points leaves drawRoute nothing to draw.
		data.directionsRoute.drawPoints = null;
		// Clears earlier toasts so the check below sees only this failure's toast.
		ShadowToast.reset();
		new RouteDrawer(a, a.handler, null).drawRoute(data);
		// The progress dialog opens before the failure and must be closed by it.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(toasted(R.string.view_toast_fail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
