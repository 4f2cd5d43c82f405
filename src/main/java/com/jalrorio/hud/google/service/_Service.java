/*
 * Foreground service whose binder is a Messenger wrapping one ServiceMessageHandler built from the
 * application context in onCreate. Clients reach that handler only by messages. Unbinding releases
 * it, and destroying the service leaves the foreground state and clears running.
 */
package com.jalrorio.hud.google.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.jalrorio.hud.google.model.ClockTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class _Service extends Service implements Runnable
{
	private boolean running;
	private Context context;
	private ServiceMessageHandler handler;

	@Override public void onCreate()
	{
		super.onCreate();
		running = true;
		context = getApplicationContext();
		handler = new ServiceMessageHandler(context);

		startForeground(1, new Notification());
	}

	@Override public IBinder onBind(Intent intent)
	{
		// Each bind makes a new Messenger, but all wrap the same handler, so messages from every
		// client land in one place.
		final Messenger msng = new Messenger(handler);
		return msng.getBinder();
	}

	@Override public boolean onUnbind(Intent intent)
	{
		handler.release();
		return super.onUnbind(intent);
	}

	@Override public void onDestroy()
	{
		stopForeground(true);
		super.onDestroy();
		running = false;
	}

	@Override public void run()
	{
		// The parsed time is put into a local ClockTime only and is neither stored nor sent.
		if (running)
		{
			final Date date = Calendar.getInstance().getTime();
			final SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			// The pattern always yields six digits, so "090507" parses to 90507, giving hours 9
			// and minutes 5.
			final int hhmmss = Integer.valueOf(sdf.format(date));
			final ClockTime clockData = new ClockTime();
			// HHmmss as an int, for example 134507 gives hours 13 and minutes (134507-130000)/100 =
			// 45.
			clockData.hours = hhmmss / 10000;
			clockData.minutes = (hhmmss - (clockData.hours * 10000)) / 100;
		}
	}
}
