package com.jalrorio.hud.google;

import static com.jalrorio.hud.google.HudHarness.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import com.hud.util.HudUtil;
import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.view.MainActivity;
import hud.HudDevice;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The HUD link. */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {
	final HudHarness h = new HudHarness();

	@After
	public void tearDown() {
		h.stop();
	}

	static boolean toast(int id) {
		return ShadowToast.showedToast(TestApp.app().getString(id));
	}

	@Test
	public void autoPickConnectRegisterAndSwitchHud() throws Exception {
		HudHarness.pair("Z-HUD 01", "00:11:22:33:44:55");
		HudHarness.pair("HUD_BT", "00:11:22:33:44:66");
		HudHarness.pair("Headset", "00:11:22:33:44:77");
		// Bluetooth is off, so the launch has to turn it on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false); // the start turns it on
		MainActivity a = h.launch().app.activity;
		HudSession data = ReflectionHelpers.getField(a, "appData");
		// picked at start and connected: handshake, then frames for a fix and a spoken message
		assertEquals("Z-HUD 01", data.preferences.macName);
		assertEquals(1, data.preferences.hudType);
		HudDevice zhud = h.attach(1, "5.1000");
		assertNotNull(next(zhud, 0, 0, 0x2a, 2));
		assertTrue(toast(R.string.view_toast_bt_connected_zhud));
		assertTrue(TestApp.until(() -> ReflectionHelpers.getField(h.handler, "gpsTracker") != null, 10000));
		TestApp.fix(37.5665, 126.9780, 10f);
		// Byte 6 is the speed: 10 m/s is 36 km/h.
		assertEquals(36, next(zhud, 0, 0, 0x2a, 3, 50)[6]); // km/h
		h.handler.sendMessage(h.handler.obtainMessage(24, "Turn left"));
		assertEquals("Turn left", HudHarness.alertText(next(zhud, 0, 0, 0x2a, 4, 0x67)));

		// the preference tab's HUD search lists the paired HUDs; the choice is saved with its type
		a.findViewById(R.id.view_preference_but_hudsearch).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Only the two HUD names are listed; the headset is not.
		assertEquals(2, list.getCount());
		// The bonded set has no fixed order, so the row is looked up.
		int pick = "HUD_BT".equals(list.getItemAtPosition(0).toString()) ? 0 : 1;
		assertEquals("HUD_BT", list.getItemAtPosition(pick).toString());
		shadowOf(list).performItemClick(pick);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run(200);
		assertEquals(2, data.preferences.hudType);
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals("HUD_BT", saved.getString("HUD_BT_MAC_NAME", null));
		assertEquals("00:11:22:33:44:66", saved.getString("HUD_BT_MAC_ADDRESS", null));
		// The key is read as the app stores it.
		assertEquals(2, saved.getInt("HUD_TPYE", -1));

		// the new HUD is connected at once, its status checked, brightness and display on sent
		HudDevice hud2 = h.attach(2, "2.0");
		assertNotNull(next(hud2, '$', 's', 0x83));
		assertNotNull(next(hud2, '$', 'B', 1, 1, 255, 100));
		assertNotNull(next(hud2, '$', 'F', 1));
		assertTrue(toast(R.string.view_toast_bt_connected_letshud));
		// a ringing call marks the navigation frames (1) the next fix sends
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // a GPS fix a second at most
		// Cleared so next() sees only frames from this fix.
		hud2.frames.clear();
		TestApp.fix(37.5666, 126.9780, 10f);
		// Byte 18 carries the call mark.
		assertEquals(1, next(hud2, '$', 'N')[18]);
		// a lost link (101) is told and made again
		hud2.stop();
		assertTrue(TestApp.until(() -> toast(R.string.view_toast_bt_connection_lost_failed), 10000));
		assertNotNull(next(h.attach(2, "2.0"), '$', 'F', 1));
		// the HUD's stream ends: the loss is told and the link made again
		ShadowToast.reset();
		shadowOf(h.socket()).getInputStreamFeeder().close();
		assertTrue(TestApp.until(() -> toast(R.string.view_toast_bt_connection_lost_failed), 10000));
		assertNotNull(next(h.attach(2, "2.0"), '$', 'F', 1));
		// a call's mark is cleared 4 s on (49), after the service has let go: nothing fails
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		TestApp.run(100);
		Thread clock = ReflectionHelpers.getField(h.handler, "clockThread");
		// The service lets go before the 4 s clear is due.
		h.service.onUnbind(null);
		// 4.5 s passes the 4 s mark.
		TestApp.run(4500);
		// and its clock has stopped
		assertFalse(clock.isAlive());
	}

	@Test
	public void oldFirmwareIsUpdatedWithProgress() {
		HudHarness.pair("Z-HUD 01", "00:11:22:33:44:55");
		HudDevice zhud = h.launch().attach(1, "5.0500");
		assertTrue(TestApp.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 15000));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// 64 steps; the last step index is 63.
		assertEquals(64, progress.getMax());
		// the 1000-byte image is chunks 0 to 7: all sent until the HUD's map is full, then the dialog closes (53)
		byte[] map = ReflectionHelpers.getField(zhud, "chunkMap");
		// One bit of the first map byte for each of chunks 0 to 7.
		assertTrue(TestApp.until(() -> map[0] == (byte) 0xFF && !progress.isShowing(), 30000));
		assertEquals(63, progress.getProgress());
		for (int c = 0; c < 8; c++) assertNotNull(next(zhud, '$', '#', 4, 0, c));
		HudSession service = ReflectionHelpers.getField(h.handler, "sessionData");
		assertEquals(2, service.preferences.handshakeStep);
	}

	@Test
	public void noPairedHudOpensBluetoothSettings() {
		HudHarness.pair("Headset", "00:11:22:33:44:77");
		h.launch().app.activity.findViewById(R.id.view_preference_but_hudsearch).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(TestApp.app().getString(R.string.view_dialog_bluetooth_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.run(200);
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(h.app.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void autoPickOrderAndHudType() {
		// Pick order: SMARTHUD_JM, then Z-HUD, then HUD_BT; no match gives type 0.
		String[][] cases = { // three paired names, the one picked, its type
				{ "HUD_BT", "Z-HUD 9", "SMARTHUD_JM 2", "SMARTHUD_JM 2", "2" }, { "HUD_BT", "Z-HUD 9", "Phone", "Z-HUD 9", "1" },
				{ "Phone", "HUD_BT", "Watch", "HUD_BT", "2" }, { "Phone", "Watch", "Car", "none", "0" } };
		for (String[] c : cases) {
			// Pairings are cleared for each case, so only its three names are bonded.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
			for (int i = 0; i < 3; i++) HudHarness.pair(c[i], "00:11:22:33:44:1" + i);
			HudSession s = new HudSession(TestApp.app());
			new HudConnection(s.preferences);
			HudUtil.setHudTypeFromName(s);
			// Name and type in one string, for example "Z-HUD 91".
			assertEquals(c[3] + c[4], s.preferences.macName + s.preferences.hudType);
			// Only when nothing is picked does the address stay all zeros.
			assertEquals(c[3].equals("none"), s.preferences.macAddress.equals("00:00:00:00:00:00"));
		}
	}
}
