package com.jalrorio.hud.google.clock;

import android.os.Handler;
import android.os.Message;

import com.jalrorio.hud.google.model.ClockTime;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Clock Thread
 *
 */
public final class ClockThread extends Thread implements Runnable
{
	private Handler handler;
	private boolean running;

	/**
	 * The fields below are reused on every tick; each message gets a ClockTime of its own.
	 */
	private long timeMillis;	// milliSeconds;
	private Date date;			// Date(milliseconds)
	private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
	private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
	private ClockTime clockData; 	// hours and minutes

	public ClockThread(final Handler hdl)
	{
		super();
		handler = hdl;
		running = true;
		clockData = new ClockTime();
	}

	@Override public void run()
	{
		super.run();
		// An interrupt stops the loop.
		while (running)
		{
			// Each second this posts message 26 with the hour (0-23) in hours and the
			// minute in minutes.
			timeMillis = System.currentTimeMillis();

			date = new Date(timeMillis);
			clockData = new ClockTime();
			clockData.hours = Integer.parseInt(hourFormat.format(date));
			clockData.minutes = Integer.parseInt(minuteFormat.format(date));

			Message msg = handler.obtainMessage();
			msg.what = 26;
			msg.obj = clockData;
			handler.sendMessage(msg);
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				running = false;
			}
		}
	}
}
