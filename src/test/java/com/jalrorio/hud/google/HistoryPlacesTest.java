package com.jalrorio.hud.google;

import static com.jalrorio.hud.google.PlaceSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.HistoryDialog;
import com.jalrorio.hud.google.view.MainActivity;
import com.jalrorio.hud.google.view.MarkerClickDialog;
import com.jalrorio.hud.google.view.StartDriveDialog;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Point dialog on the car marker, start dialog, history dialog, home and company. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPlacesTest {
	TestApp app;

	@After
	public void tearDown() {
		// Each test sets app before anything can fail.
		app.stop();
	}

	static Dialog tapCar(MainActivity a) {
		// Tapping the car's waypoint marker opens the point dialog, which is returned.
		return newDialog(MarkerClickDialog.class, () -> map(a).clickMarker(a.waypointCarMarker));
	}

	static HistoryDialog history(MainActivity a, int row) {
		HistoryDialog d = newDialog(HistoryDialog.class, () -> a.findViewById(R.id.but_main_menu_history).performClick());
		// The row is selected; the dialog stays open for its buttons.
		shadowOf((ListView) d.findViewById(R.id.view_history_list)).performItemClick(row);
		return d;
	}

	/** Row's "more" menu: company, home or delete. */
	static void more(MainActivity a, int row, int which) {
		history(a, row).findViewById(R.id.view_history_but_more).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		TestApp.run(300); // the button's choice is posted to the main looper
	}

	@Test
	public void carMarkerPointsSetStartAndEndThenSimulate() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.978).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		// A fix at the seeded position with speed 0, so the car marker appears there.
		TestApp.fix(37.5665, 126.978, 0f);
		assertTrue(TestApp.until(() -> a.waypointCarMarker != null, 10000));
		tapCar(a).findViewById(R.id.startSet).performClick();
		assertEquals("37.5665,126.978", data.requestPending.originText);
		assertEquals(new GeoPoint(37.5665, 126.978), at(a, R.drawable.marker_start));
		// History is kept flat as pairs: the label, then "lat,lng"; newest place first.
		assertEquals(Arrays.asList("[City Hall]\nAddress : 1 Civic Plaza, Central District", "37.5665,126.978"), data.preferences.historyPairs);
		assertEquals("[City Hall]\nAddress : 1 Civic Plaza, Central District", ((TextView) a.findViewById(R.id.view_searchresult_textedit_origin)).getText().toString());

		TestApp.run(1500);
		TestApp.fix(37.521, 127.121, 0f); // about 60 m from Olympic Park
		assertTrue(TestApp.until(() -> a.waypointCarMarker.isVisible(), 10000));
		Dialog point = tapCar(a);
		StartDriveDialog start = newDialog(StartDriveDialog.class, () -> point.findViewById(R.id.endSet).performClick());
		assertEquals("37.521,127.121", data.requestCurrent.destinationText);
		assertEquals(new GeoPoint(37.521, 127.121), at(a, R.drawable.marker_end));
		assertEquals("[Olympic Park]\nAddress : 424 Olympic Way, East District", data.preferences.historyPairs.get(0));
		// Four entries, two places: Olympic Park before City Hall.
		assertEquals(4, data.preferences.historyPairs.size());

		start.findViewById(R.id.startSimulation).performClick(); // 38 from the chosen start
		assertTrue(TestApp.until(() -> a.mainMenuRoute1.getVisibility() == View.VISIBLE, 20000));
		assertTrue(a.simulationMode);
		// The origin stays the chosen start, not the car's later position.
		assertEquals(new GeoPoint(37.5665, 126.978), data.navigationState.origin);
	}

	@Test
	public void historySetsPlacesRegistersHomeAndCompanyAndKeepsThemAfterRestart() {
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		choose(search(a, "city hall"), R.id.view_search_list, 0, R.id.view_search_but_destination);
		choose(search(a, "olympic park"), R.id.view_search_list, 0, R.id.view_search_but_destination);
		// Rows are newest first, so row 1 is City Hall, chosen first.
		HistoryDialog d = history(a, 1);
		ListView list = d.findViewById(R.id.view_history_list);
		assertEquals(2, list.getCount());
		assertEquals("2. [City Hall]\nAddress : 1 Civic Plaza, Central District", list.getItemAtPosition(1));
		d.findViewById(R.id.view_history_but_origin_set).performClick();
		assertEquals("37.5665,126.978", data.requestCurrent.originText);
		assertEquals(new GeoPoint(37.5665, 126.978), at(a, R.drawable.marker_start));
		assertEquals(new GeoPoint(37.5665, 126.978), map(a).getCameraPosition().target);
		assertTrue(ShadowDialog.getLatestDialog() instanceof StartDriveDialog);

		// Each call reopens the history dialog; after the delete only City Hall is left in
		// history.
		more(a, 1, AlertDialog.BUTTON_NEUTRAL); // home: City Hall
		more(a, 0, AlertDialog.BUTTON_POSITIVE); // company: Olympic Park
		more(a, 0, AlertDialog.BUTTON_NEGATIVE); // delete Olympic Park
		List<String> cityHall = Arrays.asList("[City Hall]\nAddress : 1 Civic Plaza, Central District", "37.5665,126.978");
		assertEquals(cityHall, data.preferences.historyPairs);

		// A full teardown and relaunch: what follows comes from saved preferences.
		app.controller.pause().stop().destroy();
		app.launch();
		MainActivity b = app.activity;
		HudSession saved = data(b);
		assertEquals(cityHall, saved.preferences.historyPairs);
		assertEquals(cityHall, saved.preferences.homeAddresses);
		// The company entry survives the deletion of its history row.
		assertEquals(Arrays.asList("[Olympic Park]\nAddress : 424 Olympic Way, East District", "37.5207,127.1215"), saved.preferences.companyAddresses);
		b.findViewById(R.id.but_main_menu_history_home).performClick();
		assertEquals("37.5665,126.978", saved.requestCurrent.destinationText);
		assertEquals(new GeoPoint(37.5665, 126.978), at(b, R.drawable.marker_end));
		b.findViewById(R.id.but_main_menu_history_company).performClick();
		assertEquals(new GeoPoint(37.5207, 127.1215), at(b, R.drawable.marker_end));
		assertEquals(new GeoPoint(37.5207, 127.1215), map(b).getCameraPosition().target);
		// the history dialog sets the destination from the kept entry
		history(b, 0).findViewById(R.id.view_history_but_destination_set).performClick();
		assertEquals(new GeoPoint(37.5665, 126.978), at(b, R.drawable.marker_end));
	}

	@Test
	public void unregisteredPlacesNoAddressAndStartDialogRefusals() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.978).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		a.findViewById(R.id.but_main_menu_history_home).performClick();
		assertTrue(toasted(R.string.view_toast_start_btn_check_register_home));
		a.findViewById(R.id.but_main_menu_history_company).performClick();
		assertTrue(toasted(R.string.view_toast_start_btn_check_register_company));

		choose(search(a, "olympic park"), R.id.view_search_list, 0, R.id.view_search_but_destination);
		HistoryDialog h = history(a, 0);
		StartDriveDialog start = newDialog(StartDriveDialog.class,
				() -> h.findViewById(R.id.view_history_but_destination_set).performClick());
		// Before any fix: driving is refused and the dialog stays open; simulation has no origin
		// either.
		start.findViewById(R.id.startDrive).performClick();
		assertTrue(toasted(R.string.view_toast_start_btn_check_gps));
		assertTrue(start.isShowing());
		start.findViewById(R.id.startSimulation).performClick();
		assertTrue(toasted(R.string.view_toast_start_btn_nogps_noorigin));

		// a point far from every place has no address: the origin is taken, but no marker or history entry
		TestApp.fix(37.62, 127.05, 0f);
		assertTrue(TestApp.until(() -> a.waypointCarMarker != null && data.sensorState.gpsAvailable, 10000));
		tapCar(a).findViewById(R.id.startSet).performClick();
		assertTrue(toasted(R.string.view_toast_marker_failed_get_address_message));
		assertEquals("37.62,127.05", data.requestCurrent.originText);
		assertNotEquals(new GeoPoint(37.62, 127.05), at(a, R.drawable.marker_start));
		// Still just the Olympic Park pair.
		assertEquals(2, data.preferences.historyPairs.size());

		// with a fix the start dialog drives (45)
		StartDriveDialog drive = newDialog(StartDriveDialog.class,
				() -> history(a, 0).findViewById(R.id.view_history_but_destination_set).performClick());
		drive.findViewById(R.id.startDrive).performClick();
		assertFalse(drive.isShowing());
		assertTrue(TestApp.until(() -> a.mainMenuRoute1.getVisibility() == View.VISIBLE, 20000));
		assertFalse(a.simulationMode);
	}
}
