package com.jalrorio.hud.google;

import static org.junit.Assert.*;

import android.location.Location;
import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.*;
import com.jalrorio.hud.google.sun.SunTimeCalculator;
import com.obteria.client.core.dynamic.HudCommands;
import hud.HudDevice;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

/** Clock ticks send the auto brightness frame; the day/night rule records sendBrightness. */
@RunWith(RobolectricTestRunner.class)
public class ClockBrightnessTest {
	final HudHarness h = new HudHarness();
	final TimeZone zone = TimeZone.getDefault();

	@Implements(HudCommands.class)
	public static class Brightness {
		static final List<Integer> sent = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void sendBrightness(HudConnection conn, int brightness) {
			sent.add(brightness);
		}
	}

	@After
	public void tearDown() {
		h.stop();
		// The test changes the default zone, so it is restored for later tests.
		TimeZone.setDefault(zone);
		// The shadow's list is static and would carry over between tests.
		Brightness.sent.clear();
	}

	@Test
	public void clockTicksSendNightBrightnessAfterSunset() {
		// a zone where it is 15:xx now, the last fix on the equator 60 degrees east of its meridian:
		// sunrise about 02:00 and sunset about 14:00 by the zone's clock, so night (by the defaults, day)
		int offset = Math.floorMod(15 - (int) (System.currentTimeMillis() / 3600000 % 24) + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		// 15 degrees per hour of offset, plus 60 degrees, moves solar noon 4 hours earlier, to
		// about 08:00. The equator's 12-hour day then runs from about 02:00 to 14:00.
		int lng = offset * 15 + 60;
		// Wraps into -180 to 180: an offset of 11 gives 225, which becomes -135.
		h.app.gps(0, lng > 180 ? lng - 360 : lng);
		HudPreferences p = new HudPreferences(TestApp.app());
		p.brightDaytime = 200;
		p.brightNight = 30;
		HudDevice hud = h.serviceWithHud(p);
		h.handler.sendEmptyMessage(28); // GPS on: the tracker computes the sun times
		HudSession s = ReflectionHelpers.getField(h.handler, "sessionData");
		// Waits up to 5 s for the tracker to exist.
		assertTrue(TestApp.until(() -> ReflectionHelpers.getField(h.handler, "gpsTracker") != null, 5000));
		assertTrue(s.preferences.sunriseTime >= 130 && s.preferences.sunriseTime <= 230); // HHMM
		assertTrue(s.preferences.sunsetTime >= 1330 && s.preferences.sunsetTime <= 1430);
		TestApp.run(500);
		// Frames from before the sun times are dropped, so only frames under the night rule are
		// checked.
		hud.frames.clear();
		assertEquals(30, HudHarness.next(hud, 0, 0, 42, 3, 20)[5]);
		assertEquals(30, HudHarness.next(hud, 0, 0, 42, 3, 20)[5]);
	}

	@Test
	@Config(shadows = ClockBrightnessTest.Brightness.class,
			instrumentedPackages = "com.obteria.client.core.dynamic.HudCommands")
	public void dayNightRuleAndSunTimes() {
		HudPreferences p = new HudPreferences();
		p.sunriseTime = 612;
		p.sunsetTime = 1847;
		p.brightDaytime = 200;
		p.brightNight = 30;
		// 611 is before sunrise (night, 30), while 612 and 1847 are day (200). The sunrise and
		// sunset minutes count as day.
		for (int t : new int[] { 0, 611, 612, 1200, 1847, 1848, 2359 }) HudCommands.sendAutoBrightness(null, t, p);
		p.brightAuto = false;
		// With auto off, the daytime value is sent even at 01:00.
		HudCommands.sendAutoBrightness(null, 100, p);
		assertEquals(List.of(30, 30, 200, 200, 200, 30, 30, 200), Brightness.sent);

		// Seoul on 21 June 2024: sunrise 05:11, sunset 19:57 (KST)
		Location seoul = new Location("gps");
		seoul.setLatitude(37.5665);
		seoul.setLongitude(126.978);
		SunTimeCalculator sun = new SunTimeCalculator(seoul, "Asia/Seoul");
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		day.clear();
		day.set(2024, Calendar.JUNE, 21, 12, 0);
		double rise = sun.getSunrise(day), set = sun.getSunset(day);
		// Allows 4 minutes either way.
		assertEquals(5 * 60 + 11, SunTimeCalculator.getHours(rise) * 60 + SunTimeCalculator.getMinutes(rise), 4);
		assertEquals(19 * 60 + 57, SunTimeCalculator.getHours(set) * 60 + SunTimeCalculator.getMinutes(set), 4);
		// minutes round; a rounded 60 carries into the hour
		assertEquals(List.of(7, 0, 6, 59), List.of(SunTimeCalculator.getHours(6.995), SunTimeCalculator.getMinutes(6.995),
				SunTimeCalculator.getHours(6.99), SunTimeCalculator.getMinutes(6.99)));
	}
}
