package com.jalrorio.hud.google;

import static com.jalrorio.hud.google.HudHarness.*;
import static org.junit.Assert.*;

import android.text.Html;
import android.view.View;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.*;
import com.obteria.client.core.dynamic.HudCommands;
import hud.HudDevice;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Rules under the HUD link and the turn display: frame sums and checks, frame bytes, turn codes. */
@RunWith(RobolectricTestRunner.class)
public class HudRulesTest {
	final HudHarness h = new HudHarness();

	@After
	public void tearDown() {
		h.stop();
	}

	@Test
	public void frameSumsAndChecks() {
		// 0x7F + 0x11 = 0x90, and the trailing 99 is left out of the sum.
		assertEquals((byte) 0x90, HudUtil.computeChecksum(new byte[] { 0x7F, 0x11, 99 })); // 8 bits, not the last byte
		// 36 + 86 + 1 - 1 - 1 - 1 = 120, and the last byte is again left out.
		assertEquals(120, HudUtil.computeChecksum(new byte[] { '$', 'V', 1, -1, -1, -1, 0 })); // signed bytes
		byte[] f = { '$', '#', 0x2a, (byte) 0xF0, (byte) 0x90, 0x01, (byte) 0xAA, '#' };
		// The payload is bytes 2 to 4. Bytes 5 and 6 hold its sum and byte 7 holds the closing
		// '#'.
		assertEquals(42 + 240 + 144, HudUtil.sumPayloadBytes(f)); // unsigned, no header, no sum
		// The high byte comes first: 0x01 * 256 + 0xAA = 426, which is the payload sum.
		assertEquals(426, HudUtil.combineBytes(f[5], f[6]));
		assertTrue(HudUtil.isValidLongFrame(f));
		// A long frame also needs '$' in byte 0, but a short frame does not check that byte.
		f[0] = 0;
		assertTrue(HudUtil.isValidShortFrame(f));
		assertFalse(HudUtil.isValidLongFrame(f));
		// Adding one to the low sum byte breaks the match with the payload.
		f[6]++;
		assertFalse(HudUtil.isValidShortFrame(f));
		f[6]--;
		// The last byte must be '#', so any other value fails the check.
		f[7] = '!';
		assertFalse(HudUtil.isValidShortFrame(f));
		byte[] big = new byte[300];
		Arrays.fill(big, (byte) 0xFF);
		// 300 bytes less two header, two sum and one closing byte leave 295. Then 295 * 255 =
		// 75225, kept to 16 bits as 9689.
		assertEquals((295 * 255) & 0xFFFF, HudUtil.sumPayloadBytes(big)); // 16 bits
	}

	@Test
	public void commandFrames() {
		HudDevice hud = h.serviceWithHud(new HudPreferences(TestApp.app()));
		HudConnection c = ReflectionHelpers.getField(h.handler, "bluetoothService");
		// turn codes, high byte first: current (3) before its distance (4), next (5) before its distance (6);
		// distances: imperial in feet with unit 255, "no distance" as it is; metric with unit 0
		HudCommands.sendTurnsAndDistances(c, 980, 1000, 201, 16777200, false);
		// 980 = 0x03D4, sent high byte first.
		assertNotNull(next(hud, 0, 0, 42, 3, 3, 0x03, 0xD4, 0, 0, 0, 0, 0, 35));
		assertNotNull(next(hud, 0, 0, 42, 3, 5, 0, 201, 0, 0, 0, 0, 0, 35));
		// 1000 m goes out as 3280 feet (0x0CD0) with unit 255.
		assertNotNull(next(hud, 0, 0, 42, 3, 4, 0, 0x0C, 0xD0, 255, 0, 0, 0, 35));
		// 16777200 is 0xFFFFF0, so it goes out unchanged in three bytes.
		assertNotNull(next(hud, 0, 0, 42, 3, 6, 255, 255, 0xF0, 255, 0, 0, 0, 35));
		HudCommands.sendTurnsAndDistances(c, 11, 1000, 12, 500, true);
		// Metric distances go out as they are: 500 = 0x01F4, with unit 0.
		assertNotNull(next(hud, 0, 0, 42, 3, 6, 0, 0x01, 0xF4, 0, 0, 0, 0, 35));
		HudCommands.sendRouteProgress(c, -1); // level: -1 (no route) is sent as 0
		HudCommands.sendRouteProgress(c, 87);
		HudCommands.sendSpeed(c, 100, false); // mph, unit 1
		HudCommands.sendTime(c, 3725); // hours, minutes
		assertNotNull(next(hud, 0, 0, 42, 3, 55, 0, 0, 0, 0, 0, 0, 0, 35));
		assertNotNull(next(hud, 0, 0, 42, 3, 55, 0, 87));
		// An input of 100 comes out as 62 in mph.
		assertNotNull(next(hud, 0, 0, 42, 3, 50, 0, 62, 1));
		// 3725 s is 1 h 2 min, and the remaining 5 s are dropped.
		assertNotNull(next(hud, 0, 0, 42, 3, 15, 1, 2));
		// alerts: mode + 1 (call 6, notification its priority), the first line cut to 75 characters
		HudCommands.sendMessage(3, 4, c, "x".repeat(80) + "\nsecond line");
		HudCommands.sendMessage(1, 4, c, "Alice");
		byte[] alert = next(hud, 0, 0, 42, 4, 5);
		assertEquals("x".repeat(75), alertText(alert));
		// The closing 35 sits at byte 155, however short the text is.
		assertEquals(35, alert[155]);
		assertEquals("Alice", alertText(next(hud, 0, 0, 42, 4, 7)));
	}

	@Test
	public void turnCodesShowTheirIcons() {
		h.app.web(TestApp.STORE_VERSION).gps(37.5665, 126.978).launch();
		String[][] table = { // instruction as the parser reads it, API maneuver, icon tbt_*_current shown
				{ "Head north on A St", null, "straight" }, { "Turn <b>left</b> onto A St", "turn-left", "turn_left" },
				{ "Turn right", "turn-right", "turn_right" }, { "Slight left", "turn-slight-left", "turn_slight_left" },
				{ "Slight right", "turn-slight-right", "turn_slight_right" }, { "Sharp left", null, "turn_sharp_left" },
				{ "Sharp right", null, "turn_sharp_right" }, { "Make a U-turn", "uturn-left", "uturn_left" },
				{ "Make a U-turn", "uturn-right", "uturn_right" }, { "Take the 2nd exit", "roundabout-right", "roundabout_right" },
				{ "Take the 1st exit", "roundabout-left", "roundabout_left" }, { "Enter the roundabout", null, "roundabout_straight" },
				{ "Take exit 12", "ramp-left", "ramp_left" }, { "Take the ramp on the right", null, "ramp_right" },
				{ "Keep left at the fork", null, "fork_left" }, { "Keep right at the fork", null, "fork_right" },
				{ "Keep left to stay on I-5", null, "keep_left" }, { "Keep right", null, "keep_right" },
				{ "Merge onto I-5", null, "merge" }, { "Take the ferry", null, "ferry" },
				{ "Take the train ferry", null, "ferry_train" }, { "Take the exit", null, "straight" }, // maneuver "none"
				{ null, "WAYPOINT", "waypoint" }, { null, "Finish", "finish" } };
		for (String[] row : table) {
			String name = row[1];
			if (row[0] != null) { // the parser keeps the API maneuver for exits and U-turns
				// Html.fromHtml drops tags such as <b> before the keyword is taken.
				String word = HudUtil.instructionKeyword(Html.fromHtml(row[0]).toString());
				name = word.equals("exit") || word.equals("uturn") ? (name == null ? "none" : name) : word;
			}
			RenderSettings s = ReflectionHelpers.callConstructor(RenderSettings.class);
			s.turnCode = HudUtil.turnCode(name);
			s.turnDistance = 300;
			h.app.activity.updateTurnDisplay(s);
			// A name with no matching id gives 0, so that row fails instead of passing.
			int id = h.app.activity.getResources().getIdentifier("tbt_" + row[2] + "_current", "id", "com.jalrorio.hud.google");
			// The message names the instruction and maneuver of the failing row.
			assertEquals(row[0] + " " + name, View.VISIBLE, h.app.activity.findViewById(id).getVisibility());
		}
	}
}
