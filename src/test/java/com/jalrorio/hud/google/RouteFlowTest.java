package com.jalrorio.hud.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.common.lib.maps.MapController;
import com.jalrorio.hud.google.model.HudSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RouteFlowTest {
	TestApp app;

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void searchPlanAndSimulate() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		HudSession data = ReflectionHelpers.getField(app.activity, "appData");
		app.activity.findViewById(R.id.but_main_menu_search).performClick();
		((TextView) app.activity.findViewById(R.id.view_searchresult_textedit_search)).setText("olympic park");
		app.activity.findViewById(R.id.view_searchresult_but_search).performClick();
		assertTrue(TestApp.until(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.view_search_list) != null, 10000));
		Dialog search = ShadowDialog.getLatestDialog();
		ListView list = search.findViewById(R.id.view_search_list);
		assertTrue(list.getAdapter().getCount() > 0);
		assertTrue(String.valueOf(list.getAdapter().getItem(0)).contains("Olympic Park"));
		shadowOf(list).performItemClick(0);
		search.findViewById(R.id.view_search_but_destination).performClick();
		assertTrue(data.requestCurrent.destination.contains(","));
		data.requestPending.origin = "37.5665,126.978";
		app.activity.findViewById(R.id.view_searchresult_but_startsimulation).performClick();
		MapController map = ReflectionHelpers.getField(app.activity, "mapController");
		assertTrue(TestApp.until(() -> app.activity.mainMenuRoute1.getVisibility() == View.VISIBLE, 15000));
		System.out.println("routes " + data.routes.size() + " lines " + map.getRouteLines().size() + " toasts " + ShadowToast.getLatestToast());
		app.activity.findViewById(R.id.but_main_menu_start).performClick();
		assertTrue(TestApp.until(() -> map.getRouteLines().size() == 1, 15000));
		TestApp.run(8000);
		System.out.println("state " + data.navigationState.mapZoom + " pos " + data.navigationState.currentLocation);
	}
}
