package com.jalrorio.hud.google.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Keeps the service's messenger and introduces the activity's handler to the service with
 * message 1.
 */
final class HudServiceConnection implements ServiceConnection
{
	private MainActivity activity;

	HudServiceConnection(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.serviceMessenger = new Messenger(service);
		// The service counts as bound before the first send, even if that send fails.
		activity.serviceBound = true;
		Message message = Message.obtain();
		message.what = 1;
		// replyTo lets the service answer through the activity's handler.
		message.replyTo = new Messenger(activity.handler);
		try
		{
			activity.serviceMessenger.send(message);
		} catch (RemoteException e)
		{
			// A failed send is only logged; the messenger stays set.
			e.printStackTrace();
		}
	}

	@Override public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceMessenger = null;
		activity.serviceBound = false;
	}
}
