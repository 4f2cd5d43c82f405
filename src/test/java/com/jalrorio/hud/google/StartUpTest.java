package com.jalrorio.hud.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.service.ServiceMessageHandler;
import com.jalrorio.hud.google.view.MainActivity;
import com.jalrorio.hud.google.view.SplashIntro;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

import webapi.WebApiServer;

/** Splash, main screen with stored preferences, bound service, GPS dialog, back key, version check. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	TestApp app;
	WebApiServer otherWeb;

	/** The menu flags are static: an earlier test's screen can leave one open. */
	static void closeMenus() {
		ReflectionHelpers.setStaticField(MainActivity.class, "leftMenuOpen", false);
		ReflectionHelpers.setStaticField(MainActivity.class, "rightMenuOpen", false);
	}

	@Before
	public void setUp() {
		closeMenus();
	}

	@After
	public void tearDown() {
		// Both are null-checked because a test can fail before either is set.
		if (app != null) app.stop();
		if (otherWeb != null) otherWeb.stop();
	}

	/** The service's handler, reached through the messenger the service sent back with message 1. */
	static ServiceMessageHandler service(MainActivity activity) {
		Messenger m = ReflectionHelpers.getField(activity.handler, "replyMessenger");
		// mTarget is the Messenger's target, and this$0 is the enclosing instance of that inner
		// class, the service handler; both are private names.
		return m == null ? null : ReflectionHelpers.getField(ReflectionHelpers.getField(m, "mTarget"), "this$0");
	}

	@Test
	public void startShowsSplashThenMainScreenWithStoredPreferencesBoundServiceAndGps() {
		// Committed synchronously before launch so the activity reads these values on create.
		PreferenceManager.getDefaultSharedPreferences(TestApp.app()).edit().putBoolean("APP_TTS", false)
				.putInt("APP_TTS_LANGUAGE", 4).putBoolean("HUD_DISPLAY_UNITSYSTEMS", false)
				.putBoolean("HUD_DISPLAY_BRIGHT_AUTO", false).putInt("HUD_DISPLAY_BRIGHT_DAYTIME", 120)
				.putInt("HUD_DISPLAY_BRIGHT_NIGHTTIME", 40).putInt("HUD_TPYE", 1).commit();
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		MainActivity a = app.activity;

		// splash: started by onCreate, its texts in the cached font, closed after three seconds
		Intent splash = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashIntro.class.getName(), splash.getComponent().getClassName());
		// The start only records the splash intent, so the splash is run here on its own.
		ActivityController<SplashIntro> sc = Robolectric.buildActivity(SplashIntro.class, splash).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) sc.get().findViewById(android.R.id.content)).getChildAt(0);
		Object font = ReflectionHelpers.getStaticField(SplashIntro.class, "typeface");
		int texts = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof TextView) {
				assertSame(font, ((TextView) root.getChildAt(i)).getTypeface());
				texts++;
			}
		}
		// Exactly two texts, both in the cached typeface.
		assertTrue(font != null && texts == 2);
		// 2.8 s not finishing and 3.2 s finishing bracket the three-second close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
		assertFalse(sc.get().isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(sc.get().isFinishing());

		// stored preferences on the views
		assertFalse(((CheckBox) a.findViewById(R.id.view_preference_checkbox_usetts)).isChecked());
		assertEquals(4, ((Spinner) a.findViewById(R.id.view_preference_spinner_tts_language)).getSelectedItemPosition());
		assertTrue(((RadioButton) a.findViewById(R.id.view_preference_radio_imperial)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.view_preference_checkbox_brightauto)).isChecked());
		assertEquals(120, ((SeekBar) a.findViewById(R.id.view_preference_seekBar_brightdaytime)).getProgress());
		SeekBar night = a.findViewById(R.id.view_preference_seekBar_brightnight);
		assertEquals(40, night.getProgress());
		assertFalse(night.isEnabled());
		HudSession data = ReflectionHelpers.getField(a, "appData");
		assertEquals("fr", data.requestCurrent.languageTag);

		// service bound; message 1 both ways; the stored preferences reached the service (43)
		assertTrue(a.serviceBound);
		ServiceMessageHandler svc = service(a);
		assertNotNull(svc);
		assertNotNull(ReflectionHelpers.getField(svc, "replyMessenger"));
		HudSession svcData = ReflectionHelpers.getField(svc, "sessionData");
		// The preferences reach the service by message, so this waits for them.
		assertTrue(TestApp.until(() -> !svcData.preferences.useTts && svcData.preferences.ttsLanguage == 4
				&& !svcData.preferences.unitSystemIsMetric, 5000));

		// GPS on: message 28 makes the service track GPS; a fix turns the state icon on
		assertTrue(TestApp.until(() -> ReflectionHelpers.getField(svc, "gpsTracker") != null, 10000));
		View on = a.findViewById(R.id.view_gps_state_on);
		View off = a.findViewById(R.id.view_gps_state_off);
		// The icon stays hidden until a fix arrives after tracking has started.
		assertEquals(View.INVISIBLE, on.getVisibility());
		TestApp.fix(37.5670, 126.9785, 5f);
		assertTrue(TestApp.until(() -> on.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.INVISIBLE, off.getVisibility());
	}

	@Test
	public void gpsOffDialogOpensLocationSettingsOrClosesTheApp() {
		LocationManager lm = (LocationManager) TestApp.app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is disabled before launch so that the start shows the dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		MainActivity a = app.activity;
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.view_dialog_gps_title), shadowOf(gps).getTitle().toString());
		// Not cancelable: only its two buttons close it.
		assertFalse(shadowOf(gps).isCancelable());
		assertNull(ReflectionHelpers.getField(service(a), "gpsTracker")); // no GPS request (28)
		// The splash was started earlier, so this clears it; the next started activity must then
		// come from the button.
		shadowOf(a).clearNextStartedActivities();
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
		assertFalse(a.isFinishing());

		// back with GPS on, but location switched off before message 28 (2 s): GPS is still tracked
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Pause and resume replay the return from the settings screen.
		app.controller.pause().resume();
		shadowOf(lm).setLocationEnabled(false);
		// 2.5 s covers the 2 s before message 28.
		TestApp.run(2500);
		assertNotNull(ReflectionHelpers.getField(service(a), "gpsTracker"));
		shadowOf(lm).setLocationEnabled(true); // on again: its fixes arrive
		TestApp.fix(37.5670, 126.9785, 5f);
		assertTrue(TestApp.until(() -> a.findViewById(R.id.view_gps_state_on).getVisibility() == View.VISIBLE, 5000));
		// Off again, so the next resume finds GPS off.
		shadowOf(lm).setLocationEnabled(false);

		app.controller.pause().resume(); // back from the settings, GPS still off: asked again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each resume with GPS off builds a new dialog.
		assertNotSame(gps, again);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** Bluetooth that stays off when the start turns it on (declined or failed); 10 s of polls fail the test. */
	@Implements(BluetoothAdapter.class)
	public static class OffBluetooth extends ShadowBluetoothAdapter {
		int polls;

		@Implementation
		protected boolean enable() {
			return false;
		}

		@Implementation
		protected boolean isEnabled() {
			// Fails on the 100th call, so the start must stop polling before then.
			assertTrue("the start still waits for Bluetooth", ++polls < 100);
			return false;
		}
	}

	@Test
	@Config(shadows = OffBluetooth.class)
	public void startGoesOnWhenBluetoothStaysOff() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		assertTrue(app.activity.serviceBound);
		assertEquals("none", PlaceSteps.data(app.activity).preferences.macName); // no HUD picked
	}

	@Test
	public void sideMenusAndBackKeyCloseInOrderThenAskToExit() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		MainActivity a = app.activity;
		View empty = a.findViewById(R.id.ll_empty);
		View history = a.findViewById(R.id.but_main_menu_history);
		View search = a.findViewById(R.id.but_main_menu_search);
		View panel = a.findViewById(R.id.slidingPanel);
		// The same event is reused; the key code is passed separately.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, empty.getVisibility());

		// The checks below read this object, so they hold only while the activity changes these
		// params in place.
		FrameLayout.LayoutParams slide = (FrameLayout.LayoutParams) panel.getLayoutParams();
		int width = a.getResources().getDisplayMetrics().widthPixels;

		a.findViewById(R.id.but_main_menu_preference).performClick(); // right menu slides in
		assertEquals(View.VISIBLE, a.findViewById(R.id.rightMenuPanel).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.leftMenuPanel).getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertFalse(history.isEnabled());
		assertTrue(search.isEnabled());
		// An open menu slides the panel by a full screen width.
		assertTrue(TestApp.until(() -> slide.rightMargin == width && slide.gravity == Gravity.RIGHT, 3000));
		search.performClick(); // left menu over it
		assertEquals(View.VISIBLE, a.findViewById(R.id.leftMenuPanel).getVisibility());
		assertTrue(TestApp.until(() -> slide.leftMargin == width && slide.gravity == Gravity.LEFT, 3000));

		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back)); // left closes first
		assertFalse((Boolean) ReflectionHelpers.getField(a, "leftMenuOpen"));
		assertTrue((Boolean) ReflectionHelpers.getField(a, "rightMenuOpen"));
		assertEquals(0, slide.leftMargin);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back); // then the right one
		assertFalse((Boolean) ReflectionHelpers.getField(a, "rightMenuOpen"));
		assertEquals(0, slide.rightMargin);
		assertEquals(View.GONE, empty.getVisibility());
		assertTrue(history.isEnabled());

		SlidingDrawer drawer = a.findViewById(R.id.sliding_routeinformation);
		drawer.open();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(TestApp.until(() -> !drawer.isOpened(), 5000));
		// Closing the drawer uses up the back key without an exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.view_dialog_exit_title), shadowOf(exit).getTitle().toString());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void versionCheckOffersUpdateForcesItWith000AndIgnoresTheSameVersion() {
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		MainActivity a = app.activity;
		assertTrue(TestApp.until(() -> checkDone(a), 10000));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A newer store version gives a cancelable update dialog.
		AlertDialog update = recheck(a, "1.0.8.01");
		String storePage = HudProtocol.webHost + "/store/apps/details?id=com.jalrorio.hud.google";
		assertEquals(a.getString(R.string.view_dialog_versionCheck_tile), shadowOf(update).getTitle().toString());
		assertTrue(shadowOf(update).isCancelable());
		// A version ending in 000 forces the update, so that dialog cannot be cancelled.
		assertFalse(shadowOf(recheck(a, "1.0.9000")).isCancelable());

		// Cleared so that the next started activity is the store intent.
		shadowOf(a).clearNextStartedActivities();
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(storePage, store.getDataString());
		assertTrue(a.isFinishing());
	}

	private static boolean checkDone(MainActivity a) {
		// A private field, null until the first check starts.
		Object task = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "versionChecker"), "task");
		return task != null && ((android.os.AsyncTask<?, ?, ?>) task).getStatus() == android.os.AsyncTask.Status.FINISHED;
	}

	/** The store page now shows version; leaving and returning to the app checks again. */
	private AlertDialog recheck(MainActivity a, String version) {
		if (otherWeb != null) otherWeb.stop();
		otherWeb = WebApiServer.start(0, version);
		HudProtocol.webHost = otherWeb.baseUrl();
		// A new dialog is detected by reference: it must differ from this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		app.controller.pause().resume();
		// Both are needed: the check has finished and a different dialog is showing.
		assertTrue(TestApp.until(() -> checkDone(a) && ShadowAlertDialog.getLatestAlertDialog() != before, 10000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
