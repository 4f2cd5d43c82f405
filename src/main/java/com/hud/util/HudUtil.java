package com.hud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.jalrorio.hud.google.bluetooth.HudConnection;
import com.jalrorio.hud.google.model.DirectionsRoute;
import com.jalrorio.hud.google.model.HudPreferences;
import com.jalrorio.hud.google.model.HudSession;
import com.jalrorio.hud.google.model.NavigationState;
import com.jalrorio.hud.google.model.RenderSettings;
import com.jalrorio.hud.google.model.RouteLeg;
import com.jalrorio.hud.google.model.RouteStep;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: HUD frame sums and checks, stored settings, languages, turn codes, the remaining
 * route, the firmware image and the type 2 HUD frames.
 */
public final class HudUtil {

	/** Request language per TTS language index (the same table as PlaceSearchTask). */
	private static final String[] LANGUAGES = { "en", "en-GB", "en_IN", "zh-CN", "fr", "de", "it",
			"ja", "ko", "no", "pt-BR", "pl", "ru", "es_US", "es", "ar_EG", "iw", "id", "th",
			"ms_MY", "vi" };

	/** Keyword or API maneuver and the turn code MainActivity.updateTurnDisplay shows for it. */
	private static final String[] TURN_NAMES = { "straight", "turn-left", "turn-right",
			"uturn-left", "turn-sharp-left", "turn-sharp-right", "turn-slight-right",
			"turn-slight-left", "roundabout-right", "roundabout-left", "roundabout", "Finish",
			"fork-left", "fork-right", "ramp-left", "ramp-right", "keep-left", "keep-right",
			"uturn-right", "uturn", "merge", "WAYPOINT", "ferry", "ferry-train" };
	/**
	 * Parallel to TURN_NAMES by index, so both arrays must keep the same length and order.
	 * "uturn-right" and "uturn" both map to 960.
	 */
	private static final int[] TURN_CODES = { 11, 12, 13, 14, 16, 19, 43, 44, 132, 140, 142,
			201, 950, 951, 952, 953, 954, 955, 960, 960, 970, 980, 981, 982 };

	private HudUtil() {
	}

	// ---- frames ----

	/** 8-bit sum of every byte but the last, which is where '$' frames carry it. */
	public static int computeChecksum(byte[] frame) {
		// Bytes are summed as signed values. Example: '$' 'F' 1 0xFF 0xFF 0xFF gives 36 + 70 + 1 -
		// 1 - 1 - 1 = 104.
		int sum = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			sum += frame[i];
		}
		// The cast keeps the low 8 bits and sign-extends them, so results run from -128 to 127.
		// sendFrame's byte cast puts the same bits on the wire.
		return (byte) sum;
	}

	/**
	 * 16-bit sum of the payload of a '#'-terminated frame: the bytes after the 2-byte header and
	 * before the sum itself (last 3 bytes: sum high, sum low, '#').
	 */
	public static int sumPayloadBytes(byte[] frame) {
		int sum = 0;
		// Frames shorter than 6 bytes have no payload and sum to 0.
		for (int i = 2; i < frame.length - 3; i++) {
			sum += frame[i] & 0xFF;
		}
		// Masked to 16 bits so it can equal combineBytes; payload 0x80 0x90 gives 0x110 = 272.
		return sum & 0xFFFF;
	}

	public static int combineBytes(byte high, byte low) {
		// The masks stop sign extension: high 0x01 and low 0xF4 give 500, not a negative number.
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	/** A '#'-terminated frame whose 16-bit sum matches its payload. */
	public static boolean isValidShortFrame(byte[] frame) {
		// Needs at least 3 bytes; a shorter array throws ArrayIndexOutOfBoundsException.
		int n = frame.length;
		return frame[n - 1] == '#'
				&& combineBytes(frame[n - 3], frame[n - 2]) == sumPayloadBytes(frame);
	}

	/** A valid '#'-terminated frame of the firmware update, which starts with '$', '#'. */
	public static boolean isValidLongFrame(byte[] frame) {
		// The header bytes are checked before the sum, and the sum is not computed when they
		// differ.
		return frame[0] == '$' && frame[1] == '#' && isValidShortFrame(frame);
	}

	public static String toBinaryString(byte value) {
		// Masking first gives 8 digits for negative bytes too: -1 gives "11111111" and 5 gives
		// "00000101".
		return String.format("%8s", Integer.toBinaryString(value & 0xFF)).replace(' ', '0');
	}

	public static String toBinaryDump(byte[] values) {
		StringBuilder sb = new StringBuilder();
		for (byte b : values) {
			sb.append(toBinaryString(b)).append(' ');
		}
		// Trim drops the last separator; an empty array gives "".
		return sb.toString().trim();
	}

	// ---- settings ----

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Unset flags read as true, the HudPreferences default of every stored flag. */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, true);
	}

	public static int getInt(Context context, String key) {
		// Unset ints read as -1, which languageCode turns into "en".
		return prefs(context).getInt(key, -1);
	}

	/** A list stored as a JSON array of strings; empty when unset or unreadable. */
	public static ArrayList<String> getList(Context context, String key) {
		ArrayList<String> list = new ArrayList<>();
		try {
			// An unset key parses as "[]" and gives an empty list.
			JSONArray array = new JSONArray(prefs(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// A failure partway through returns an empty list, not the elements read so far.
			list.clear();
		}
		return list;
	}

	/** Writes every setting MainActivity.onCreate reads back. */
	public static void saveSettings(Context context, HudPreferences p) {
		// Each key must stay spelled exactly as the reader spells it (HUD_TPYE included), or the
		// value is not found. apply() writes in the background.
		prefs(context).edit()
				.putBoolean("APP_TTS", p.useTts)
				.putInt("APP_TTS_LANGUAGE", p.ttsLanguage)
				.putBoolean("APP_DISPLAY_INCOMING_CALLNUMBER", p.displayIncomingCallNumber)
				.putBoolean("APP_DISPLAY_RECEIVED_SMS", p.displayReceivedSms)
				.putBoolean("APP_SMS_TO_SPEECH", p.smsToSpeech)
				.putBoolean("HUD_DISPLAY_UNITSYSTEMS", p.unitSystemIsMetric)
				.putBoolean("HUD_DISPLAY_BRIGHT_AUTO", p.brightAuto)
				.putInt("HUD_DISPLAY_BRIGHT_DAYTIME", p.brightDaytime)
				.putInt("HUD_DISPLAY_BRIGHT_NIGHTTIME", p.brightNight)
				.putInt("HUD_DISPLAY_BRIGHT_CURRENT", p.brightCur)
				.putInt("APP_TIME_SUNRISE", (int) p.sunriseTime)
				.putInt("APP_TIME_SUNSET", (int) p.sunsetTime)
				.putString("HUD_BT_MAC_NAME", p.macName)
				.putString("HUD_BT_MAC_ADDRESS", p.macAddress)
				.putInt("HUD_TPYE", p.hudType)
				.putString("APP_WORD_HISTORY", new JSONArray(p.wordHistory).toString())
				.putString("APP_RESULT_HISTORY", new JSONArray(p.historyPairs).toString())
				.putString("APP_RESULT_HISTORY_HOME", new JSONArray(p.homeAddresses).toString())
				.putString("APP_RESULT_HISTORY_COMPANY", new JSONArray(p.companyAddresses).toString())
				.putString("APP_NOTIFY_SELECTED_LIST", new JSONArray(p.mirrorApps).toString())
				.putBoolean("HUD_DISPLAY_BRIGHT_AUTO_IMERCURY", p.brightAutoImercury)
				.putBoolean("HUD_DISPLAY_BRIGHT_AUTO_SENSOR_IMERCURY", p.brightAutoSensorImercury)
				.putInt("HUD_DISPLAY_BRIGHT_DAYTIME_IMERCURY", p.brightDaytimeImercury)
				.putInt("HUD_DISPLAY_BRIGHT_NIGHTTIME_IMERCURY", p.brightNightImercury)
				.putInt("HUD_DISPLAY_BRIGHT_CURRENT_IMERCURY", p.brightCurImercury)
				.apply();
	}

	/** A meta-data value of the application's manifest, or "" when absent. */
	public static String getMetaData(Context context, String key) {
		try {
			// metaData is null when the manifest declares none.
			Bundle data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (data != null && data.get(key) != null) {
				// Non-string values, such as numbers, come back as their text form.
				return String.valueOf(data.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// falls through to ""
		}
		return "";
	}

	/** Sets the HUD type from the chosen HUD's name: Z-HUD is type 1, the other HUDs type 2. */
	public static void setHudTypeFromName(HudSession session) {
		String name = session.preferences.macName;
		// "Z-HUD" also contains "HUD", so it is tested first. A name with neither keeps the
		// previous type.
		if (name.contains("Z-HUD")) {
			session.preferences.hudType = 1;
		} else if (name.contains("HUD")) {
			session.preferences.hudType = 2;
		}
	}

	// ---- languages ----

	public static String languageCode(int index) {
		// Out-of-range indexes, including the unset -1, fall back to "en".
		return index >= 0 && index < LANGUAGES.length ? LANGUAGES[index] : "en";
	}

	/** Index of a language code (exact first, then by language alone), -1 when unknown. */
	public static int findLanguageIndex(String code) {
		// '_' and '-' compare alike, so "es-US" finds "es_US".
		String want = code.replace('_', '-');
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].replace('_', '-').equalsIgnoreCase(want)) return i;
		}
		// The second pass matches the language alone, and the first entry wins. "en-AU" gives 0,
		// and "es-MX" gives 13 (es_US), not 14.
		String lang = want.split("-")[0];
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].split("[-_]")[0].equalsIgnoreCase(lang)) return i;
		}
		return -1;
	}

	/** Sets the speech language of the index; below 0 when the engine lacks it. */
	public static int setupTtsLanguage(TextToSpeech tts, int index) {
		if (tts == null) return TextToSpeech.LANG_NOT_SUPPORTED;
		// forLanguageTag takes only '-' as a separator, so "en_IN" becomes "en-IN" first.
		return tts.setLanguage(Locale.forLanguageTag(languageCode(index).replace('_', '-')));
	}

	// ---- turns ----

	/**
	 * Keyword of an English instruction: "uturn" and "exit" (the caller then keeps the API
	 * maneuver), else a maneuver name such as "turn-slight-left", "roundabout" or "straight".
	 */
	public static String instructionKeyword(String instruction) {
		if (instruction == null) return "straight";
		// Tags become spaces, so "Turn <b>left</b>" still holds "left" as a separate word.
		String s = instruction.replaceAll("<[^>]*>", " ").trim().toLowerCase(Locale.US);
		// The order of the tests matters. "Take the 2nd exit at the roundabout" gives "exit",
		// because "exit" is tested before "roundabout".
		if (s.contains("u-turn") || s.contains("uturn")) return "uturn";
		if (s.contains("exit")) return "exit";
		if (s.contains("roundabout") || s.contains("rotary")) return "roundabout";
		if (s.contains("ferry")) return s.contains("train") ? "ferry-train" : "ferry";
		// Whole words only, so "leftmost" is not a side.
		int left = indexOfWord(s, "left");
		int right = indexOfWord(s, "right");
		// The earlier side wins: "Turn left, then right" gives "left".
		String side = left < 0 && right < 0 ? null
				: (right < 0 || (left >= 0 && left < right)) ? "left" : "right";
		if (side != null && s.contains("fork")) return "fork-" + side;
		if (side != null && s.contains("ramp")) return "ramp-" + side;
		if (s.contains("merge")) return "merge";
		// Instructions starting with "head" or "continue" stay straight even when they name a
		// side.
		if (side == null || s.startsWith("head") || s.startsWith("continue")) return "straight";
		// "keep" is tested before "slight", so "Keep slightly left" gives "keep-left".
		if (s.contains("keep")) return "keep-" + side;
		if (s.contains("slight")) return "turn-slight-" + side;
		if (s.contains("sharp")) return "turn-sharp-" + side;
		return "turn-" + side;
	}

	private static int indexOfWord(String s, String word) {
		// The word goes into the pattern unquoted. It is only called with "left" and "right".
		Matcher m = Pattern.compile("\\b" + word + "\\b").matcher(s);
		return m.find() ? m.start() : -1;
	}

	/** Turn code of a keyword or API maneuver; unknown ones show the straight arrow (11). */
	public static int turnCode(String name) {
		// Case is ignored, so "FINISH" gives 201. A null name matches nothing and gives 11.
		for (int i = 0; i < TURN_NAMES.length; i++) {
			if (TURN_NAMES[i].equalsIgnoreCase(name)) return TURN_CODES[i];
		}
		return 11;
	}

	// ---- route ----

	/** Steps of all legs in order; step s starts at route point warnings[s]. */
	private static List<RouteStep> allSteps(DirectionsRoute route) {
		// A null route or null legs give an empty list, so the remaining sums are 0.
		List<RouteStep> steps = new ArrayList<>();
		if (route != null && route.legs != null) {
			for (RouteLeg leg : route.legs) {
				if (leg.steps != null) steps.addAll(leg.steps);
			}
		}
		return steps;
	}

	/**
	 * Metres from the next turn point to the end: the steps from the next one (index tbtIndex)
	 * on. updateHudData adds the distance to that turn point.
	 */
	public static int getRemainDistance(NavigationState state, DirectionsRoute route) {
		return remaining(state, route, true);
	}

	/** Seconds of the steps from the next one (index tbtIndex) to the end. */
	public static int getRemainDuration(NavigationState state, DirectionsRoute route) {
		return remaining(state, route, false);
	}

	private static int remaining(NavigationState state, DirectionsRoute route, boolean distance) {
		List<RouteStep> steps = allSteps(route);
		int sum = 0;
		// A negative tbtIndex counts from the first step, and one past the end sums to 0. Example:
		// steps of 300, 500 and 200 m with tbtIndex 1 give 700.
		for (int i = Math.max(0, state.tbtIndex); i < steps.size(); i++) {
			sum += distance ? steps.get(i).distance : steps.get(i).duration;
		}
		return sum;
	}

	// ---- firmware ----

	/** The firmware image in assets/firmware/hud_firmware.bin, or null when missing. */
	public static byte[] loadFirmwareBytes(Context context) {
		// A missing asset throws an IOException, and the method returns null. The stream is closed
		// in every case.
		try (InputStream in = context.getAssets().open("firmware/hud_firmware.bin")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// ---- type 2 HUD frames: '$', command, payload, 8-bit sum ----

	private static void sendFrame(HudConnection conn, byte[] frame) {
		// Both ends are overwritten, so callers leave them 0. '$' is written before the sum so
		// that the sum includes it.
		frame[0] = '$';
		frame[frame.length - 1] = (byte) computeChecksum(frame);
		conn.send(frame);
	}

	/** '$' 'F' on 0xFF 0xFF 0xFF sum: guidance display on or off. */
	public static void sendFlagPacket(HudConnection conn, boolean on) {
		sendFrame(conn, new byte[] { 0, 'F', (byte) (on ? 1 : 0), (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, 0 });
	}

	/** '$' 'B' auto sensor day night sum: the Imercury brightness settings. */
	public static void sendBrightnessPacket(HudConnection conn, HudPreferences p) {
		// Brightness values keep only their low 8 bits: 300 goes out as 44.
		sendFrame(conn, new byte[] { 0, 'B', (byte) (p.brightAutoImercury ? 1 : 0),
				(byte) (p.brightAutoSensorImercury ? 1 : 0), (byte) p.brightDaytimeImercury,
				(byte) p.brightNightImercury, 0 });
	}

	/**
	 * '$' 'N', turn code (2), distance m (3), next turn code (2), next distance m (3), speed km/h
	 * (2), unit (0 metric, 1 imperial), remaining m (3), call/SMS mark (0 none, 1 call, 2 SMS),
	 * sum: 20 bytes, big-endian.
	 */
	public static void sendNavigationPacket(HudConnection conn, RenderSettings s, boolean metric) {
		byte[] f = new byte[20];
		f[1] = 'N';
		put(f, 2, s.turnCode, 2);
		put(f, 4, s.turnDistance, 3);
		put(f, 7, s.nextTurnCode, 2);
		put(f, 9, s.nextTurnDistance, 3);
		put(f, 12, s.speed, 2);
		f[14] = (byte) (metric ? 0 : 1);
		put(f, 15, s.remainDistance, 3);
		f[18] = s.callSmsMark;
		sendFrame(conn, f);
	}

	private static void put(byte[] f, int at, int value, int size) {
		for (int i = 0; i < size; i++) {
			// Big-endian. put(f, 4, 1234, 3) writes 0x00 0x04 0xD2. Bits beyond size bytes are
			// lost, so 3 bytes hold at most 16777215.
			f[at + i] = (byte) (value >> (8 * (size - 1 - i)));
		}
	}
}
