package com.jalrorio.hud.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.notify_accessibility._accessibilityService;
import hud.HudDevice;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Calls, SMS and app notifications to a connected HUD. */
@RunWith(RobolectricTestRunner.class)
public class PhoneEventsTest {
	final HudHarness h = new HudHarness();

	@After
	public void tearDown() {
		h.stop();
	}

	/** The phone's contacts: Alice at 5551234. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
			// The number looked up is the URI's last path segment. Any other number gets an empty
			// cursor.
			if ("5551234".equals(uri.getLastPathSegment())) c.addRow(new Object[] { "Alice" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** An SMS as the phone broadcasts it: one GSM SMS-DELIVER PDU, text in UCS-2. */
	static void sms(String from, String text) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The address length counts digits, not bytes. 0x81 is the address type.
		o.writeBytes(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 }); // no SMSC, deliver, address
		// Digits are packed two per byte, low nibble first, with 0xF filling an odd count.
		// "5550000" gives 0x55, 0x05, 0x00, 0xF0.
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | (from.charAt(i) - '0'));
		// Data coding 8 selects UCS-2. The seven bytes after it are the timestamp.
		o.writeBytes(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0 }); // protocol, UCS-2, time
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		// The user data length is in bytes: "Running late" is 12 characters, so 24 bytes.
		o.write(ud.length);
		o.writeBytes(ud);
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
		i.putExtra("pdus", new Object[] { o.toByteArray() });
		TestApp.app().sendBroadcast(i);
	}

	static AccessibilityEvent notice(String pkg, String text) {
		AccessibilityEvent e = new AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		e.setPackageName(pkg);
		e.getText().add(text);
		return e;
	}

	/** Mode byte and text of every alert frame the HUD read, sorted. */
	static List<String> alerts(HudDevice d) {
		List<String> out = new ArrayList<>();
		synchronized (d.frames) {
			// Alert frames have 42 in byte 2 and 4 in byte 3. Byte 4 is the mode.
			for (byte[] f : d.frames) if (f[2] == 0x2a && f[3] == 4) out.add(f[4] + " " + HudHarness.alertText(f));
		}
		// This is string order, so a two-digit mode would sort between 1 and 5.
		out.sort(null);
		return out;
	}

	@Test
	public void callSmsAndNotificationsReachTheHud() {
		// The provider is registered under the contacts authority so that the call number resolves
		// to Alice.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		HudPreferences p = new HudPreferences(TestApp.app());
		p.mirrorApps = new ArrayList<>(List.of("com.kakao.talk", "com.google.android.gm"));
		HudDevice hud = h.serviceWithHud(p);
		_accessibilityService notices = Robolectric.setupService(_accessibilityService.class);
		TelephonyManager tm = (TelephonyManager) TestApp.app().getSystemService(Context.TELEPHONY_SERVICE);
		// 5551234 is the number the provider names Alice.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		sms("5550000", "Running late");
		notices.onAccessibilityEvent(notice("com.kakao.talk", "Bob\nSee you"));
		// The repeat must not produce a second alert.
		notices.onAccessibilityEvent(notice("com.kakao.talk", "Bob\nSee you")); // repeat
		notices.onAccessibilityEvent(notice("com.whatsapp", "Hi")); // not selected
		notices.onAccessibilityEvent(notice("com.google.android.gm", "New mail"));
		// SMS (mode 0+1), notifications by their app's priority (4+1, 8+1), the call by contact name (6+1)
		List<String> want = List.of("1 5550000 : Running late", "5 Bob - See you", "7 Alice", "9 New mail");
		// The test waits for the four alerts, then gives any repeat or unselected app time to show
		// up.
		assertTrue(TestApp.until(() -> alerts(hud).size() >= 4, 10000));
		TestApp.run(300);
		assertEquals(want, alerts(hud));
		TextToSpeech tts = ReflectionHelpers.getField(h.handler, "ttsEngine");
		assertEquals("5550000 : Running late", shadowOf(tts).getLastSpokenText());

		// SMS display off: nothing more is sent, the SMS is still spoken
		p.displayReceivedSms = false;
		// The service gets the change before the next SMS arrives.
		h.sendPreferences(p);
		TestApp.run(200);
		sms("5551234", "Call me");
		// The second SMS is spoken with the contact's name instead of the number.
		assertTrue(TestApp.until(() -> "Alice : Call me".equals(shadowOf(tts).getLastSpokenText()), 5000));
		TestApp.run(300);
		// The list is unchanged, so no new alert frame was read.
		assertEquals(want, alerts(hud));
	}

	@Test
	public void wifiConnectionIsSwitchedOffWhenNotAllowed() {
		h.service();
		WifiManager wifi = (WifiManager) TestApp.app().getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) TestApp.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		wifi.setWifiEnabled(true);
		TestApp.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.run(300);
		// While Wi-Fi is allowed, it stays on.
		assertTrue(wifi.isWifiEnabled());
		// This is a static flag, so it is restored in the finally block for later tests.
		HudProtocol.allowWifi = false;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only device
		try {
			TestApp.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			TestApp.run(300);
			assertFalse(wifi.isWifiEnabled());
		} finally {
			HudProtocol.allowWifi = true;
		}
	}
}
