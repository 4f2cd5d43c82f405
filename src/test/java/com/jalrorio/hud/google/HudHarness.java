package com.jalrorio.hud.google;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.content.*;
import android.os.Looper;
import com.jalrorio.hud.google.bluetooth.ConnectedThread;
import com.jalrorio.hud.google.clock.ClockThread;
import com.jalrorio.hud.google.model.*;
import com.jalrorio.hud.google.service.*;
import com.jalrorio.hud.google.view.MainActivity;
import hud.HudDevice;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** The app with its service in reach; paired HUDs; HUD stand-ins on the service's sockets. */
final class HudHarness {
	final TestApp app = new TestApp();
	_Service service;
	ServiceMessageHandler handler;
	final List<HudDevice> devices = new ArrayList<>();
	private final Set<BluetoothSocket> attached = new HashSet<>();

	/** Bluetooth on, with one more paired device. */
	static void pair(String name, String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		// A copy with one more device, so earlier pairings stay.
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
	}

	HudHarness service() {
		service = Robolectric.buildService(_Service.class).create().get();
		handler = ReflectionHelpers.getField(service, "handler");
		return this;
	}

	/** As TestApp.launch, without running the looper on (a type 1 HUD answers before the 2 s check). */
	HudHarness launch() {
		app.web(TestApp.STORE_VERSION).gps(37.5665, 126.9780).start();
		service = app.service;
		handler = ReflectionHelpers.getField(service, "handler");
		return this;
	}

	/** The preferences message (43) the screen sends. */
	void sendPreferences(HudPreferences p) {
		handler.sendMessage(handler.obtainMessage(43, p));
	}

	/** The service alone, told (43) to use a paired type 1 HUD, which has answered its handshake. */
	HudDevice serviceWithHud(HudPreferences p) {
		pair("Z-HUD 01", "00:11:22:33:44:55");
		p.macAddress = "00:11:22:33:44:55";
		p.hudType = 1;
		service().sendPreferences(p);
		HudDevice device = attach(1, "5.1000");
		HudSession s = ReflectionHelpers.getField(handler, "sessionData");
		assertTrue("no handshake", TestApp.until(() -> ReflectionHelpers.<Boolean>getField(handler, "bluetoothConnected")
				&& s.preferences.handshakeStep == 2, 15000));
		return device;
	}

	BluetoothSocket socket() {
		Object link = ReflectionHelpers.getField(handler, "bluetoothService");
		// Either link may be absent before a connection or after a loss.
		Object thread = link == null ? null : ReflectionHelpers.getField(link, "connectedThread");
		return thread == null ? null : ReflectionHelpers.getField(thread, "socket");
	}

	/** Serves the service's next connected socket with a HUD stand-in, the clock standing still meanwhile. */
	HudDevice attach(int type, String version) {
		BluetoothSocket[] s = new BluetoothSocket[1];
		assertTrue("no new socket", settle(() -> (s[0] = socket()) != null && !attached.contains(s[0]), 15000));
		attached.add(s[0]);
		HudDevice device = new HudDevice(type, version);
		device.start(shadowOf(s[0]).getOutputStreamSink(), shadowOf(s[0]).getInputStreamFeeder());
		devices.add(device);
		assertTrue("no status request", settle(() -> !device.frames.isEmpty(), 5000));
		// Always false: runs due messages for 300 ms of wall time so the app finishes its replies.
		settle(() -> false, 300);
		return device;
	}

	/** Runs the main looper's due messages, without moving its clock, until the condition holds. */
	static boolean settle(BooleanSupplier condition, long ms) {
		// Wall-clock deadline; the looper's clock is never moved, so delayed messages stay
		// pending.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as not met.
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Text of a 156-byte alert frame (two bytes a character). */
	static String alertText(byte[] f) {
		// Bytes 5 to 154 are 75 UTF-16 characters; trim drops padding NULs and spaces.
		return new String(f, 5, 150, StandardCharsets.UTF_16BE).trim();
	}

	/** The first frame the HUD read that starts with these bytes, taken out (waits up to 10 s). */
	static byte[] next(HudDevice d, int... head) {
		byte[][] found = new byte[1][];
		TestApp.until(() -> {
			// Held while searching and removing, so the list does not change mid-iteration.
			synchronized (d.frames) {
				for (Iterator<byte[]> i = d.frames.iterator(); i.hasNext();) {
					byte[] f = i.next();
					boolean match = f.length >= head.length;
					// Each head value is cut to a byte, so 255 matches 0xFF.
					for (int j = 0; match && j < head.length; j++) match = f[j] == (byte) head[j];
					if (match) {
						i.remove();
						found[0] = f;
						return true;
					}
				}
			}
			return false;
		}, 10000);
		// Null when nothing matched within 10 s.
		return found[0];
	}

	/** Stops screen, service, HUD stand-ins, and the app's link and clock threads. */
	void stop() {
		app.stop();
		for (HudDevice d : devices) d.stop();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Any such threads still alive are interrupted so they do not run into the next test.
			if (t instanceof ClockThread || t instanceof ConnectedThread) t.interrupt();
		}
	}
}
