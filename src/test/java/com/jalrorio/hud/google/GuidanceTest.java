package com.jalrorio.hud.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hud.common.lib.maps.MapController;
import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.HudSession;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Turn-by-turn guidance on a route from the web stand-in, simulated and live. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
	// The stand-in's first route goes north from O to the corner C, then turns right (east) to D.
	static final GeoPoint O = new GeoPoint(37.5665, 126.978), C = new GeoPoint(37.568, 126.978),
			D = new GeoPoint(37.568, 126.98);
	TestApp app;
	Object service; // ServiceMessageHandler
	HudSession svc, ui;
	MapController map;

	@After
	public void tearDown() {
		// The clock thread runs outside the looper: its flag is cleared and a sleep interrupted,
		// or it outlives the test.
		if (service != null) {
			Thread clock = ReflectionHelpers.getField(service, "clockThread");
			ReflectionHelpers.setField(clock, "running", false);
			clock.interrupt();
		}
		if (app != null) app.stop();
	}

	@Test
	public void simulationWalksRouteWithTurnsSpeedAndSpeechToArrival() {
		launch();
		// imperial units chosen in the preference menu before the start
		app.activity.findViewById(R.id.view_preference_radio_imperial).performClick();
		assertFalse(ui.preferences.unitSystemIsMetric);
		ui.requestPending.originText = O.latitude + "," + O.longitude;
		// Wall time, not looper time: 2500 ms is less than the 3 s wait, so that wait must be a
		// posted step.
		long started = System.currentTimeMillis();
		planAndStart(R.id.view_searchresult_but_startsimulation);
		// the simulation's 3 s wait at the start (208) is a delayed step, not a held main thread
		assertTrue(until(() -> svc.navigationState.state == 202, 5000));
		assertTrue(System.currentTimeMillis() - started < 2500);

		// first leg: turn right next (distance in ft, car to corner), then the finish 0.1 mile on
		assertTrue(until(() -> visible(R.id.tbt_turn_right_current) && "ft".equals(text(R.id.tbt_distance_current_tail)), 20000));
		assertEquals(202, svc.navigationState.state);
		GeoPoint car = app.activity.carMarker.getPosition();
		// 3.28084 ft a metre; the number shown may differ from the car-to-corner distance by 12
		// ft.
		assertEquals(metres(car, C) * 3.28084, Double.parseDouble(text(R.id.tbt_distance_current_number)), 12);
		assertTrue(visible(R.id.tbt_finish_next));
		assertEquals("mile", text(R.id.tbt_distance_next_tail));
		assertEquals("0.1", text(R.id.tbt_distance_next_number));
		assertTrue(ui.displaySettings.speed > 0);
		// 0.621371 mile a km, cut to an integer: for example 45 km/h shows 27.
		assertEquals((int) (ui.displaySettings.speed * 0.621371), shownSpeed());
		assertTrue(visible(R.id.tbt_speed_tail_mile));
		assertEquals(car.latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(car.longitude, map.getCameraPosition().target.longitude, 1e-9);

		// the car steps along the route once every 380 ms, northwards on this leg
		int moves = 0;
		GeoPoint last = car;
		// 3800 ms in 50 ms steps at one move per 380 ms is 10 moves; 9 to 11 allows for where the
		// first step falls.
		for (int t = 0; t < 3800; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			GeoPoint p = app.activity.carMarker.getPosition();
			if (p.latitude != last.latitude || p.longitude != last.longitude) moves++;
			last = p;
		}
		assertTrue("moves " + moves, moves >= 9 && moves <= 11);
		assertTrue(last.latitude > car.latitude);

		TextToSpeech tts = ReflectionHelpers.getField(service, "ttsEngine");
		assertTrue(until(() -> String.valueOf(shadowOf(tts).getLastSpokenText()).startsWith("Turn right"), 10000));

		// last leg: the finish icon is current; within 40 m of the end the simulation arrives (203),
		// the route and icons are cleared as after live arrival, and nothing reroutes
		assertTrue(until(() -> visible(R.id.tbt_finish_current) && !visible(R.id.tbt_turn_right_current), 20000));
		assertTrue(until(() -> svc.navigationState.state == 100 && map.getRouteLines().isEmpty(), 20000));
		// Three more seconds with no change show that arrival does not restart or reroute.
		TestApp.run(3000);
		assertEquals(100, svc.navigationState.state);
		assertFalse(visible(R.id.tbt_finish_current) || visible(R.id.tbt_current));
		String deviation = app.activity.getString(R.string.view_msghandler_discript_pathdeviation);
		assertNotEquals(deviation, ShadowToast.getTextOfLatestToast());
		assertNotEquals(deviation, String.valueOf(shadowOf(tts).getLastSpokenText()));
	}

	@Test
	public void liveGuidanceFollowsFixesToArrival() {
		startDriving();
		// About 167 m north to C plus about 176 m east to D, some 343 m.
		double total = metres(O, C) + metres(C, D);
		// still at the start (route point 0): the whole route remains
		fix(O);
		fix(O);
		assertEquals(total, svc.navigationState.remainDistance, 10);
		drive(0, 60);
		assertEquals(102, svc.navigationState.state);
		assertTrue(visible(R.id.tbt_turn_right_current) && visible(R.id.tbt_finish_next));
		assertEquals("m", text(R.id.tbt_distance_current_tail));
		// After 60 m about 107 m remain to the corner, shown in metres.
		assertEquals(metres(O, C) - 60, Double.parseDouble(text(R.id.tbt_distance_current_number)), 10);
		assertEquals(metres(C, D), Double.parseDouble(text(R.id.tbt_distance_next_number)), 5);
		// Each fix reports 12.5 m/s, which is 45 km/h.
		assertEquals(45, shownSpeed());
		assertTrue(visible(R.id.tbt_speed_tail_km));
		assertTrue(metres(app.activity.carMarker.getPosition(), at(60)) < 10);
		assertEquals(app.activity.carMarker.getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
		int progress = ((ProgressBar) app.activity.findViewById(R.id.barProgress)).getProgress();
		assertTrue(progress > 0);

		// Fixes every 15 m from 90 m; the one at total - 60 (about 283 m) lies past the corner, so
		// only the finish is ahead.
		drive(90, total - 75);
		fix(at(total - 60));
		assertTrue(visible(R.id.tbt_finish_current) && !visible(R.id.tbt_turn_right_current));
		assertEquals(metres(at(total - 60), D), Double.parseDouble(text(R.id.tbt_distance_current_number)), 10);
		assertTrue(((ProgressBar) app.activity.findViewById(R.id.barProgress)).getProgress() > progress);

		// within 40 m of the end: arrival, back to "before route", route and icons cleared
		fix(at(total - 30));
		fix(D);
		assertTrue(until(() -> svc.navigationState.state == 100 && map.getRouteLines().isEmpty(), 5000));
		// A fix after arrival must not bring the icons back.
		fix(D);
		assertFalse(visible(R.id.tbt_finish_current) || visible(R.id.tbt_current));
	}

	@Test
	public void leavingTheRouteReroutesWrongWayIsOppositeAndCancelStops() {
		startDriving();
		drive(0, 45);
		assertEquals(102, svc.navigationState.state);
		// 0.002 degrees of longitude at this latitude is about 176 m.
		GeoPoint off = new GeoPoint(at(45).latitude, O.longitude - 0.002); // ~175 m west
		fix(off);
		fix(off);
		String deviation = app.activity.getString(R.string.view_msghandler_discript_pathdeviation);
		TextToSpeech tts = ReflectionHelpers.getField(service, "ttsEngine");
		assertEquals(deviation, ShadowToast.getTextOfLatestToast());
		assertEquals(deviation, String.valueOf(shadowOf(tts).getLastSpokenText()));
		// a new route from the current position, drawn, and guidance goes on
		assertTrue(until(() -> svc.navigationState.state == 102, 15000));
		assertTrue(metres(svc.directionsRoute.startLocation, off) < 5);
		assertTrue(metres(map.getRouteLines().get(0).getSettings().getPoints().get(0), off) < 5);

		// the new route heads north; driving south away from it is the opposite direction
		fix(new GeoPoint(off.latitude - 0.0003, off.longitude));
		fix(new GeoPoint(off.latitude - 0.0007, off.longitude));
		fix(new GeoPoint(off.latitude - 0.0008, off.longitude));
		String opposite = app.activity.getString(R.string.view_msghandler_discript_oppositedirection);
		assertEquals(opposite, ShadowToast.getTextOfLatestToast());
		assertEquals(opposite, String.valueOf(shadowOf(tts).getLastSpokenText()));

		// cancel driving: guidance stops, icons and overlays are cleared
		app.activity.findViewById(R.id.but_main_menu_driving_cancel).performClick();
		assertTrue(until(() -> svc.navigationState.state == 100, 5000));
		TestApp.run(2000);
		assertEquals(100, svc.navigationState.state);
		assertFalse(visible(R.id.tbt_turn_right_current) || visible(R.id.tbt_finish_next) || visible(R.id.tbt_current));
		assertNull(app.activity.carMarker);
		assertTrue(map.getRouteLines().isEmpty());
	}

	// ---- flow helpers ----

	private void launch() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(O.latitude, O.longitude).launch();
		service = ReflectionHelpers.getField(app.service, "handler");
		svc = ReflectionHelpers.getField(service, "sessionData");
		ui = ReflectionHelpers.getField(app.activity, "appData");
		map = ReflectionHelpers.getField(app.activity, "mapController");
	}

	private void startDriving() {
		launch();
		fix(O);
		assertTrue(until(() -> ui.sensorState.gpsAvailable, 5000));
		planAndStart(R.id.view_searchresult_but_startdriving);
		// Driving starts in state 108; the first fixes on the route move it to 102.
		assertTrue(until(() -> svc.navigationState.state == 108, 10000));
	}

	/** Destination D, then the simulation or drive button, the first route, and start. */
	private void planAndStart(int button) {
		ui.requestCurrent.destinationText = D.latitude + "," + D.longitude;
		app.activity.findViewById(button).performClick();
		assertTrue(until(() -> app.activity.mainMenuRoute1.getVisibility() == View.VISIBLE, 15000));
		app.activity.findViewById(R.id.but_main_menu_start).performClick();
		assertTrue(until(() -> map.getRouteLines().size() == 1, 15000));
	}

	/** GPS fixes at 45 km/h every 15 m of the route from metre a to metre b. */
	private static void drive(double a, double b) {
		// The 1e-6 keeps b itself despite rounding in the sum of steps.
		for (double s = a; s <= b + 1e-6; s += 15) fix(at(s));
	}

	/** One GPS fix at 45 km/h, a second after the last (the app asks for one fix a second). */
	private static void fix(GeoPoint p) {
		// The looper clock moves a second first, so each fix reaches the app a second after the
		// last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestApp.fix(p.latitude, p.longitude, 12.5f);
		TestApp.run(100);
	}

	/** The point s metres along O -> C -> D. */
	static GeoPoint at(double s) {
		double l1 = metres(O, C);
		// Past the corner's distance the point lies on C -> D; s beyond the route's end runs on
		// past D.
		GeoPoint a = s <= l1 ? O : C, b = s <= l1 ? C : D;
		// A straight fraction in degrees: at(60) is about 0.36 of the way from O to C.
		double f = s <= l1 ? s / l1 : (s - l1) / metres(C, D);
		return new GeoPoint(a.latitude + (b.latitude - a.latitude) * f, a.longitude + (b.longitude - a.longitude) * f);
	}

	static double metres(GeoPoint a, GeoPoint b) {
		float[] r = new float[1];
		Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, r);
		return r[0];
	}

	private static boolean until(BooleanSupplier c, long ms) {
		return TestApp.until(c, ms);
	}

	private boolean visible(int id) {
		return app.activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) app.activity.findViewById(id)).getText().toString();
	}

	/** The number the three speed digit slots show. */
	private int shownSpeed() {
		int value = 0;
		// Hundreds, tens and units slots; a slot with no digit visible counts as 0.
		for (String place : new String[] { "100", "010", "001" }) {
			int digit = 0;
			for (int d = 0; d < 10; d++) {
				int id = ReflectionHelpers.getStaticField(R.id.class, "tbt_speed_" + place + "_" + d);
				// If several digits showed in one slot, the highest would win.
				if (visible(id)) digit = d;
			}
			value = value * 10 + digit;
		}
		return value;
	}
}
