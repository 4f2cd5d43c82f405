package com.jalrorio.hud.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.hud.util.HudUtil;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Preferences: shown, changed, saved, sent to the service (43); HUD type views; stored defaults. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	TestApp app;
	/**
	 * This is the store the app reads and writes its preferences in.
	 */
	final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(TestApp.app());

	@After
	public void tearDown() {
		if (app != null) app.stop();
		StartUpTest.closeMenus(); // the preference menu was left open
	}

	/** The service's copy of the preferences (message 43 lands there). */
	private HudPreferences servicePreferences() {
		// sessionData is a private field of the service and is read through reflection.
		HudSession data = ReflectionHelpers.getField(StartUpTest.service(app.activity), "sessionData");
		return data.preferences;
	}

	/** A drag on the bar that ends at progress. */
	private static void drag(SeekBar bar, int progress) {
		// Tracking starts and stops around setProgress, as a finger drag would, so handlers that
		// run on the stop also run.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		l.onStopTrackingTouch(bar);
	}

	private <T extends View> T view(int id) {
		return app.activity.findViewById(id);
	}

	@Test
	public void everyPreferenceIsShownChangedSavedAndSentToTheService() {
		// The type is written before launch so the app starts as HUD type 1.
		stored.edit().putInt("HUD_TPYE", 1).commit();
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		HudSession data = ReflectionHelpers.getField(app.activity, "appData");
		HudPreferences service = servicePreferences();
		view(R.id.but_main_menu_preference).performClick();

		CheckBox tts = view(R.id.view_preference_checkbox_usetts);
		assertTrue(tts.isChecked());
		tts.performClick();
		// The service's copy changes later, so the test waits up to 3 s before checking the stored
		// value.
		assertTrue(TestApp.until(() -> !service.useTts, 3000));
		assertFalse(stored.getBoolean("APP_TTS", true));

		Spinner language = view(R.id.view_preference_spinner_tts_language);
		assertEquals(0, language.getSelectedItemPosition());
		// Position 7 shows up as the tag "ja" in the request.
		language.setSelection(7);
		assertTrue(TestApp.until(() -> service.ttsLanguage == 7, 3000));
		assertEquals(7, stored.getInt("APP_TTS_LANGUAGE", -1));
		assertEquals("ja", data.requestCurrent.languageTag);

		CheckBox sms = view(R.id.view_preference_checkbox_smstospeech);
		// Type 1 shows and enables this box, while the type 2 sensor box stays hidden.
		assertTrue(sms.isChecked() && sms.isEnabled() && sms.getVisibility() == View.VISIBLE); // HUD type 1
		assertEquals(View.INVISIBLE, view(R.id.view_preference_checkbox_brightauto_sensor_imercury).getVisibility());
		sms.performClick();
		assertTrue(TestApp.until(() -> !service.smsToSpeech, 3000));
		assertFalse(stored.getBoolean("APP_SMS_TO_SPEECH", true));

		RadioButton metric = view(R.id.view_preference_radio_metric);
		assertTrue(metric.isChecked());
		((RadioButton) view(R.id.view_preference_radio_imperial)).performClick();
		assertFalse(metric.isChecked());
		assertTrue(TestApp.until(() -> !service.unitSystemIsMetric, 3000));
		assertFalse(stored.getBoolean("HUD_DISPLAY_UNITSYSTEMS", true));

		CheckBox auto = view(R.id.view_preference_checkbox_brightauto);
		SeekBar day = view(R.id.view_preference_seekBar_brightdaytime);
		SeekBar night = view(R.id.view_preference_seekBar_brightnight);
		// Auto brightness starts on, with the day bar at 255 and the night bar at 100.
		assertTrue(auto.isChecked() && night.isEnabled());
		assertEquals(255, day.getProgress());
		assertEquals(100, night.getProgress());
		auto.performClick();
		// Turning auto off disables the night bar.
		assertFalse(night.isEnabled());
		assertTrue(TestApp.until(() -> !service.brightAuto, 3000));
		assertFalse(stored.getBoolean("HUD_DISPLAY_BRIGHT_AUTO", true));

		drag(day, 90);
		drag(night, 0); // the lowest brightness kept is 1
		assertTrue(TestApp.until(() -> service.brightDaytime == 90 && service.brightNight == 1, 3000));
		ListView notify = view(R.id.view_preference_notify_list);
		assertEquals(3, notify.getCount()); // call, SMS, the way to the accessibility settings
		// This marks the app's accessibility service as on, so the settings row should go.
		Settings.Secure.putInt(app.activity.getContentResolver(), "accessibility_enabled", 1);
		Settings.Secure.putString(app.activity.getContentResolver(), "enabled_accessibility_services",
				app.activity.getString(R.string.accessibilityService_URL));
		app.controller.pause().resume(); // leaving and coming back saves them
		assertEquals(90, stored.getInt("HUD_DISPLAY_BRIGHT_DAYTIME", -1));
		assertEquals(1, stored.getInt("HUD_DISPLAY_BRIGHT_NIGHTTIME", -1));
		assertEquals(2, notify.getCount()); // the service is on; none of the listed apps is installed
	}

	@Test
	public void hudType2ShowsTheImercuryControlsAndTheirChangesReachTheService() {
		// Type 2 starts with a stored day level of 200 and the light sensor off.
		stored.edit().putInt("HUD_TPYE", 2).putInt("HUD_DISPLAY_BRIGHT_DAYTIME_IMERCURY", 200)
				.putBoolean("HUD_DISPLAY_BRIGHT_AUTO_SENSOR_IMERCURY", false).commit();
		app = new TestApp().web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).launch();
		HudPreferences service = servicePreferences();
		// The type 1 controls are hidden, and the SMS-to-speech box is also disabled.
		for (int id : new int[] { R.id.view_preference_checkbox_brightauto, R.id.view_preference_seekBar_brightdaytime,
				R.id.view_preference_seekBar_brightnight, R.id.view_preference_checkbox_smstospeech }) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}
		assertFalse(view(R.id.view_preference_checkbox_smstospeech).isEnabled());
		CheckBox sensor = view(R.id.view_preference_checkbox_brightauto_sensor_imercury);
		CheckBox auto = view(R.id.view_preference_checkbox_brightauto_imercury);
		SeekBar day = view(R.id.view_preference_seekBar_brightdaytime_imercury);
		SeekBar night = view(R.id.view_preference_seekBar_brightnight_imercury);
		for (View v : new View[] { sensor, auto, day, night }) {
			assertEquals(View.VISIBLE, v.getVisibility());
		}
		assertFalse(sensor.isChecked());
		assertTrue(auto.isChecked() && auto.isEnabled() && day.isEnabled() && night.isEnabled());
		assertEquals(200, day.getProgress());
		assertEquals(100, night.getProgress());

		auto.performClick();
		assertFalse(night.isEnabled());
		assertTrue(TestApp.until(() -> !service.brightAutoImercury, 3000));
		assertFalse(stored.getBoolean("HUD_DISPLAY_BRIGHT_AUTO_IMERCURY", true));
		// A drag to 0 is kept as 1 here too.
		drag(day, 0);
		drag(night, 30);
		assertTrue(TestApp.until(() -> service.brightDaytimeImercury == 1 && service.brightNightImercury == 30, 3000));

		sensor.performClick(); // the light sensor takes over: manual controls off
		assertFalse(auto.isEnabled() || day.isEnabled() || night.isEnabled());
		assertTrue(TestApp.until(() -> service.brightAutoSensorImercury, 3000));
		assertTrue(stored.getBoolean("HUD_DISPLAY_BRIGHT_AUTO_SENSOR_IMERCURY", false));
		// The type is still 2 after all the changes.
		assertEquals(2, service.hudType);
	}

	@Test
	public void storedPreferencesDefaultAndRoundTripThroughStart() {
		Context c = TestApp.app();
		// A missing int reads as -1.
		assertEquals(-1, HudUtil.getInt(c, "HUD_DISPLAY_BRIGHT_DAYTIME"));
		// A missing APP_TTS reads as true.
		assertTrue(HudUtil.getBoolean(c, "APP_TTS"));
		assertTrue(HudUtil.getList(c, "APP_WORD_HISTORY").isEmpty());
		// A stored value that is not a list reads as empty.
		stored.edit().putString("APP_RESULT_HISTORY", "not a list").commit();
		assertTrue(HudUtil.getList(c, "APP_RESULT_HISTORY").isEmpty());

		HudPreferences p = new HudPreferences(c);
		// Every flag is false and every number distinct, so each field's round trip can be told
		// apart.
		p.useTts = p.displayIncomingCallNumber = p.displayReceivedSms = p.smsToSpeech = false;
		p.unitSystemIsMetric = p.brightAuto = p.brightAutoImercury = p.brightAutoSensorImercury = false;
		p.ttsLanguage = 5;
		p.brightDaytime = 11;
		p.brightNight = 12;
		p.brightCur = 13;
		p.brightDaytimeImercury = 21;
		p.brightNightImercury = 22;
		p.brightCurImercury = 23;
		p.sunriseTime = 615;
		p.sunsetTime = 1905;
		p.macName = "Z-HUD 7";
		p.macAddress = "00:11:22:33:44:55";
		p.hudType = 1;
		p.wordHistory = new ArrayList<>(Arrays.asList("seoul", "busan"));
		// History is stored as flat pairs: a name, then its coordinates.
		p.historyPairs = new ArrayList<>(Arrays.asList("City Hall", "37.5665,126.978"));
		p.homeAddresses = new ArrayList<>(Arrays.asList("Home", "37.5,127.0"));
		p.companyAddresses = new ArrayList<>(Arrays.asList("Office", "37.4,127.1"));
		p.mirrorApps = new ArrayList<>(Arrays.asList("com.kakao.talk"));
		HudUtil.saveSettings(c, p);
		// the HUD name and address are read here; the start's auto-pick then replaces them
		assertEquals("Z-HUD 7", stored.getString("HUD_BT_MAC_NAME", null));
		assertEquals("00:11:22:33:44:55", stored.getString("HUD_BT_MAC_ADDRESS", null));

		// The launch loads what saveSettings stored.
		app = new TestApp().web(TestApp.STORE_VERSION).launch();
		HudPreferences q = ((HudSession) ReflectionHelpers.getField(app.activity, "appData")).preferences;
		// All eight flags come back false.
		assertEquals(Arrays.asList(false, false, false, false, false, false, false, false),
				Arrays.asList(q.useTts, q.displayIncomingCallNumber, q.displayReceivedSms, q.smsToSpeech,
						q.unitSystemIsMetric, q.brightAuto, q.brightAutoImercury, q.brightAutoSensorImercury));
		// Each number comes back in its own field.
		assertEquals(Arrays.asList(5, 11, 12, 13, 21, 22, 23, 1), Arrays.asList(q.ttsLanguage, q.brightDaytime,
				q.brightNight, q.brightCur, q.brightDaytimeImercury, q.brightNightImercury, q.brightCurImercury, q.hudType));
		assertEquals(615.0, q.sunriseTime, 0);
		assertEquals(1905.0, q.sunsetTime, 0);
		assertEquals(p.wordHistory, q.wordHistory);
		assertEquals(p.historyPairs, q.historyPairs);
		assertEquals(p.homeAddresses, q.homeAddresses);
		assertEquals(p.companyAddresses, q.companyAddresses);
		assertEquals(p.mirrorApps, q.mirrorApps);
	}
}
