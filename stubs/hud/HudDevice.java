/*
 * Plain stand-in for the Bluetooth HUD, a device this machine lacks. It serves one plain stream
 * pair (tests attach Robolectric's BluetoothSocket streams), reads the frames HudConnection writes
 * and answers the ones HudConnection checks: type 1 the handshake (serial and firmware version)
 * and the chunk map of a firmware update, type 2 the serial, firmware version and build version
 * requests. Every frame it reads is kept in frames.
 */
package hud;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class HudDevice {

	/** Serial number the HUD reports (type 2 sends it after "IM"). */
	static final String SERIAL = "HUD00001";

	/** Every frame read, in order. */
	public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());

	private final int type;
	private final String version;
	/** One bit per 128-byte firmware chunk held, low bit first (chunk = byte * 8 + bit). */
	private final byte[] chunkMap = new byte[64];
	private volatile boolean running;
	private Thread thread;
	private InputStream in;

	/**
	 * @param type    1 (handshake and firmware update) or 2 (serial and version requests)
	 * @param version firmware version it reports, e.g. "5.0500" (type 1 wants "5.1000")
	 */
	public HudDevice(int type, String version) {
		this.type = type;
		this.version = version;
	}

	/** Serves in on a new thread, answering on out. */
	public void start(InputStream in, OutputStream out) {
		this.in = in;
		running = true;
		thread = new Thread(() -> serve(new DataInputStream(in), out), "hud-device");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) thread.interrupt();
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void serve(DataInputStream in, OutputStream out) {
		try {
			while (running) {
				int first = in.read();
				if (first < 0) return;
				byte[] head = new byte[4];
				head[0] = (byte) first;
				in.readFully(head, 1, 3);
				int length = frameLength(head, in.available());
				byte[] frame = Arrays.copyOf(head, length);
				in.readFully(frame, 4, length - 4);
				frames.add(frame);
				byte[] reply = type == 1 ? answerType1(frame) : answerType2(frame);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException e) {
			// stream closed or stop()
		}
	}

	/** Length of a frame from its first 4 bytes; unknown frames take what is waiting. */
	static int frameLength(byte[] h, int waiting) {
		if (h[0] == 0 && h[2] == 0x2a) {
			if (h[3] == 2) return 15; // handshake
			if (h[3] == 3) return 13; // value frames (distance, speed, time, level, unit)
			if (h[3] == 4) return 156; // text message
		} else if (h[0] == '$') {
			switch (h[1]) {
			case '#':
				if (h[2] == 3) return 10; // firmware length
				if (h[2] == 4) return 136; // firmware chunk
				break;
			case 's': case 'V': case 'F': case 'B':
				return 7;
			case 'N':
				return 20;
			}
		}
		return 4 + waiting;
	}

	private byte[] answerType1(byte[] f) {
		if (!validSum16(f)) return null;
		if (f[0] == 0 && f[3] == 2) {
			// handshake: header, serial (8), version (6), sum, '#'
			byte[] r = new byte[19];
			put(r, 2, SERIAL, 8);
			put(r, 10, version, 6);
			return withSum16(r);
		}
		if (f[0] == '$' && f[2] == 4) {
			int chunk = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
			if (chunk < 512) chunkMap[chunk / 8] |= (byte) (1 << (chunk % 8));
		} else if (f[0] == '$' && f[2] == 3) {
			// length of the image: answer with the chunk map
			byte[] r = new byte[69];
			r[0] = '$';
			r[1] = '#';
			System.arraycopy(chunkMap, 0, r, 2, 64);
			return withSum16(r);
		}
		return null;
	}

	private byte[] answerType2(byte[] f) {
		if (f[0] != '$' || f.length != 7 || f[6] != sum8(f)) return null;
		byte[] r;
		if (f[1] == 's' && f[2] == (byte) 0x83) {
			r = new byte[13];
			put(r, 1, "sIM" + SERIAL, 11);
		} else if (f[1] == 'V' && f[2] == 1) {
			r = new byte[20];
			r[1] = 'V';
			put(r, 2, version, 17);
		} else if (f[1] == 'V' && f[2] == 2) {
			r = new byte[23];
			r[1] = 'I';
			put(r, 2, version, 20);
		} else {
			return null;
		}
		r[0] = '$';
		r[r.length - 1] = sum8(r);
		return r;
	}

	/** Text bytes at offset, at most max of them; the rest stays 0. */
	private static void put(byte[] r, int at, String text, int max) {
		for (int i = 0; i < text.length() && i < max; i++) r[at + i] = (byte) text.charAt(i);
	}

	/** 8-bit sum of all bytes but the last ('$' frames). */
	private static byte sum8(byte[] f) {
		int s = 0;
		for (int i = 0; i < f.length - 1; i++) s += f[i];
		return (byte) s;
	}

	/** 16-bit sum of the bytes between the 2-byte header and the sum ('#' frames). */
	private static int sum16(byte[] f) {
		int s = 0;
		for (int i = 2; i < f.length - 3; i++) s += f[i] & 0xFF;
		return s & 0xFFFF;
	}

	private static boolean validSum16(byte[] f) {
		int n = f.length;
		return f[n - 1] == '#' && (((f[n - 3] & 0xFF) << 8) | (f[n - 2] & 0xFF)) == sum16(f);
	}

	private static byte[] withSum16(byte[] r) {
		int n = r.length;
		int s = sum16(r);
		r[n - 3] = (byte) (s >> 8);
		r[n - 2] = (byte) s;
		r[n - 1] = '#';
		return r;
	}
}
