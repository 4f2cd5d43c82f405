package com.jalrorio.hud.google.model;

/**
 * App-wide switches: the build flags MainActivity sets at start, the HUD link checks, the summary
 * route colours and the host the web requests go to.
 */
public final class HudProtocol {

	public static boolean debugMode = false;
	public static boolean testMode = false;
	public static boolean smoothCamera = true;
	public static boolean autoEnableBluetooth = true;
	/** Wi-Fi may stay on; when false the app switches it off. */
	public static boolean allowWifi = true;
	public static boolean releaseKey = false;
	public static boolean notificationsEnabled = true;
	public static boolean verboseLog = false;
	public static boolean speechEnabled = true;
	public static boolean demoMode = false;

	/** Type 1 HUD: handshake and firmware update; type 2 HUD: serial and version checks. */
	public static boolean hudHandshakeEnabled = true;
	public static boolean firmwareUpdateEnabled = true;
	public static boolean statusCheckEnabled = true;
	public static boolean debugLogEnabled = false;

	/** ARGB of summary routes 1 to 3, the colours of their route buttons. */
	public static int[] routeColors = { 0xBB1A61B0, 0xBB61933B, 0xBB8E0000 };

	/** Scheme and host that replace the real ones in web requests, e.g. "http://127.0.0.1:8123". */
	public static String webHost = null;

	/** realUrl unchanged, or with its scheme and host replaced by webHost. */
	public static String url(String realUrl) {
		// With webHost null, URLs go out unchanged.
		if (webHost == null) return realUrl;
		int start = realUrl.indexOf("://");
		// Without "://" the host is read from the first character. It ends at the first '/' or
		// '?', so the path and query are kept, and a URL with neither gives webHost alone.
		int i = start < 0 ? 0 : start + 3;
		while (i < realUrl.length() && realUrl.charAt(i) != '/' && realUrl.charAt(i) != '?') i++;
		return webHost + realUrl.substring(i);
	}

	private HudProtocol() {
	}
}
