package com.jalrorio.hud.google;

import static com.jalrorio.hud.google.PlaceSteps.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.common.lib.maps.model.GeoPoint;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.MainActivity;
import com.jalrorio.hud.google.view.SearchDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Place search from the left menu, results dialog, origin / destination / waypoints. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {
	TestApp app;

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void searchListsPlacesAndSetsOriginDestinationAndTwoWaypoints() {
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		Dialog d = search(a, "park");
		ListView list = d.findViewById(R.id.view_search_list);
		// "park" yields three places.
		assertEquals(3, list.getCount());
		// Rows are numbered from 1, with the name in brackets and the address on its own line.
		assertEquals("1. [Olympic Park]\nAddress : 424 Olympic Way, East District", list.getItemAtPosition(0));
		// The searched word goes to the front of the word history.
		assertEquals("park", data.preferences.wordHistory.get(0));

		// Row 0 is Olympic Park. The origin button also closes the dialog.
		choose(d, R.id.view_search_list, 0, R.id.view_search_but_origin);
		assertFalse(d.isShowing());
		assertEquals("37.5207,127.1215", data.requestCurrent.originText);
		// The origin is set as "lat,lng" in both the current and the pending request.
		assertEquals("37.5207,127.1215", data.requestPending.originText);
		assertEquals(new GeoPoint(37.5207, 127.1215), at(a, R.drawable.marker_start));
		// The name line and the coordinates are stored as a pair, newest first.
		assertEquals(Arrays.asList("[Olympic Park]\nAddress : 424 Olympic Way, East District", "37.5207,127.1215"),
				data.preferences.historyPairs.subList(0, 2));

		// a tap on a field of the left menu brings the results back
		d = newDialog(SearchDialog.class, () -> a.findViewById(R.id.view_searchresult_textedit_destination).performClick());
		choose(d, R.id.view_search_list, 1, R.id.view_search_but_destination);
		assertEquals("37.5285,126.9342", data.requestCurrent.destinationText);
		assertEquals(new GeoPoint(37.5285, 126.9342), at(a, R.drawable.marker_end));
		assertEquals("[Riverside Park]\nAddress : 90 River Rd, Riverside", ((TextView) a.findViewById(R.id.view_searchresult_textedit_destination)).getText().toString());

		// Row 2 and then row 0 are both chosen through the first waypoint field. The second choice
		// lands in the second slot.
		for (int row : new int[] { 2, 0 }) {
			d = newDialog(SearchDialog.class, () -> a.findViewById(R.id.view_searchresult_textedit_waypoint1).performClick());
			assertTrue(d.findViewById(R.id.view_search_but_waypoint).isEnabled());
			choose(d, R.id.view_search_list, row, R.id.view_search_but_waypoint);
		}
		assertEquals(Arrays.asList("37.591,126.983", "37.5207,127.1215"), data.requestCurrent.waypoints);
		assertTrue(((TextView) a.findViewById(R.id.view_searchresult_textedit_waypoint2)).getText().toString().contains("Olympic Park"));
		// at most two waypoints
		d = newDialog(SearchDialog.class, () -> a.findViewById(R.id.view_searchresult_textedit_waypoint2).performClick());
		assertFalse(d.findViewById(R.id.view_search_but_waypoint).isEnabled());
		// Even a press on the disabled button leaves two waypoints.
		choose(d, R.id.view_search_list, 1, R.id.view_search_but_waypoint);
		assertEquals(2, data.requestCurrent.waypoints.size());

		// a '&' between the words is searched as a word, not the end of the query
		assertEquals(2, ((ListView) search(a, "Zoo & Library").findViewById(R.id.view_search_list)).getCount());
	}

	@Test
	public void noMatchToastsAndRepeatedWordMovesToFront() {
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		MainActivity a = app.activity;
		HudSession data = data(a);
		Dialog d = search(a, "park");
		// the results dialog's own search box: no match shows the failure toast, no new list
		((TextView) d.findViewById(R.id.view_search_textedit_search)).setText("zeppelin");
		d.findViewById(R.id.view_search_but_search).performClick();
		assertTrue(toasted(R.string.view_toast_acthandler_searchfail));
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog is gone
		// The failed word is still recorded, in front.
		assertEquals(Arrays.asList("zeppelin", "park", "Z-NAV"), data.preferences.wordHistory);

		search(a, "park");
		// A repeated word moves to the front instead of appearing twice.
		assertEquals(Arrays.asList("park", "zeppelin", "Z-NAV"), data.preferences.wordHistory);
		// the search box offers the new and the repeated word at once: by first letters, and in the full list
		AutoCompleteTextView box = a.findViewById(R.id.view_searchresult_textedit_search);
		box.setText("ze");
		// The box matches by first letters, and only "zeppelin" starts with "ze".
		assertTrue(TestApp.until(() -> box.getAdapter().getCount() == 1 && "zeppelin".equals(box.getAdapter().getItem(0)), 5000));
		box.setText("");
		// An empty box lists all three words, latest first.
		assertTrue(TestApp.until(() -> box.getAdapter().getCount() == 3 && "park".equals(box.getAdapter().getItem(0)), 5000));
		// saved: after a restart the search box offers the words, latest first
		app.controller.pause().stop().destroy();
		app.launch();
		ListAdapter words = ((AutoCompleteTextView) app.activity.findViewById(R.id.view_searchresult_textedit_search)).getAdapter();
		assertEquals(3, words.getCount());
		assertEquals("park", words.getItem(0));
		assertEquals("zeppelin", words.getItem(1));
	}
}
