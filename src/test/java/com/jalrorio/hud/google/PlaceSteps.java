package com.jalrorio.hud.google;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.common.lib.maps.MapController;
import com.hud.common.lib.maps.model.GeoPoint;
import com.hud.common.lib.maps.model.MapMarker;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.MainActivity;
import com.jalrorio.hud.google.view.SearchDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** User steps shared by the place, route and history tests. */
final class PlaceSteps {
	static HudSession data(MainActivity a) {
		// appData is a private field and is read through reflection.
		return ReflectionHelpers.getField(a, "appData");
	}

	static MapController map(MainActivity a) {
		return ReflectionHelpers.getField(a, "mapController");
	}

	/** Waits for a newly shown dialog of the given type after the action runs. */
	static <T extends Dialog> T newDialog(Class<T> type, Runnable action) {
		// The dialog already on screen is noted so it is not mistaken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		// The wait is up to 15 s. The type name labels a failure.
		assertTrue(type.getSimpleName(), TestApp.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && type.isInstance(d) && d.isShowing();
		}, 15000));
		return type.cast(ShadowDialog.getLatestDialog());
	}

	/** Types words in the left-menu search box, presses search and returns the results dialog. */
	static Dialog search(MainActivity a, String words) {
		return newDialog(SearchDialog.class, () -> {
			((TextView) a.findViewById(R.id.view_searchresult_textedit_search)).setText(words);
			a.findViewById(R.id.view_searchresult_but_search).performClick();
		});
	}

	/** Taps a row of the dialog's list, then one of its buttons. */
	static void choose(Dialog d, int listId, int row, int buttonId) {
		// The row is selected before the button acts on it.
		shadowOf((ListView) d.findViewById(listId)).performItemClick(row);
		d.findViewById(buttonId).performClick();
	}

	/** Where the marker drawn with the given icon is, or null. */
	static GeoPoint at(MainActivity a, int icon) {
		for (MapMarker m : map(a).getMarkers()) {
			// Markers without an icon are skipped, and the first match wins.
			if (m.getIcon() != null && m.getIcon().resourceId == icon) return m.getPosition();
		}
		return null;
	}

	/** Waits until the latest toast shows the string. */
	static boolean toasted(int id) {
		// The text is resolved once, then compared with each newest toast until it matches or 15 s
		// pass.
		String text = RuntimeEnvironment.getApplication().getString(id);
		return TestApp.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}
}
