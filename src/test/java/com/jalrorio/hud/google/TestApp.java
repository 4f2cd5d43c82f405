package com.jalrorio.hud.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalrorio.hud.google.model.HudProtocol;
import com.jalrorio.hud.google.service._Service;
import com.jalrorio.hud.google.view.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import webapi.WebApiServer;

/** Runs the app as its host does: web stand-in, bound service, GPS, the main screen. */
final class TestApp {
	/**
	 * The tests expect this store version to bring no update dialog.
	 */
	static final String STORE_VERSION = "1.0.7.01";
	WebApiServer web;
	ActivityController<MainActivity> controller;
	MainActivity activity;
	_Service service;

	/** Starts the web stand-in and points the app's hosts at it. */
	TestApp web(String storeVersion) {
		web = WebApiServer.start(0, storeVersion);
		// The host is static and stays set until stop clears it.
		HudProtocol.webHost = web.baseUrl();
		return this;
	}

	/** GPS on, with a first fix at the given point. */
	TestApp gps(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This fix is given before launch, before the app tracks GPS.
		fix(lat, lng, 0f);
		return this;
	}

	static void fix(double lat, double lng, float speed) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setSpeed(speed);
		// Both times are set so that the fix carries a current time by either clock.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	/** As start, then a few seconds of the main looper. */
	TestApp launch() {
		start();
		run(3000);
		return this;
	}

	/** Creates the service, registers its binder for the bind, and brings up the main screen. */
	TestApp start() {
		Application app = app();
		// The side-menu flags are static: a menu left open by an earlier test stays "open".
		MainActivity.leftMenuOpen = false;
		ReflectionHelpers.setStaticField(MainActivity.class, "rightMenuOpen", false);
		// Created first so its binder exists when the activity binds during setup.
		service = Robolectric.buildService(_Service.class).create().get();
		// Makes bindService for this component return the service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, _Service.class),
				service.onBind(new Intent()));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return this;
	}

	void stop() {
		// The controller is null if start never ran.
		if (controller != null) controller.pause().stop().destroy();
		if (web != null) web.stop();
		HudProtocol.webHost = null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for about ms of real and clock time. */
	static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Each pass advances the looper clock 50 ms and sleeps 10 ms of real time, so the clock
		// runs ahead of the wall clock; a pass taking 12 ms still advances it 50 ms.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				// The sleep gives other threads, such as web requests, real time to run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs the looper until the condition holds; false after ms. */
	static boolean until(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// Checked before each run, so a condition that already holds returns without running
			// the looper.
			if (condition.getAsBoolean()) return true;
			run(50);
		}
		// One last check after the deadline.
		return condition.getAsBoolean();
	}
}
