package com.jalrorio.hud.google.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.jalrorio.hud.google.R;
import com.jalrorio.hud.google.model.HudProtocol;

final class SmsNetworkReceiver extends BroadcastReceiver
{
	private ServiceMessageHandler owner;
	// network state
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileInfo;
	private NetworkInfo wifiInfo;
	// for wifi
	private WifiManager wifiManager;
	SmsNetworkReceiver(final ServiceMessageHandler h)
	{
		this.owner = h;
	}
	@Override public final void onReceive(final Context context, final Intent intent)
	{
		// New SMS received action
		if (intent.getAction().equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED"))
		{
			final Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				
				// Only the first PDU is read, so the text of a multi-part SMS is cut to its first
				// segment.
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdus[0]);
				
				String name = owner.getNameFromPhoneNumber(smsMsg.getOriginatingAddress(), owner.context);
				// If the lookup returns null, String.valueOf makes the name the text "null".
				final String smsText = String.valueOf(name) + " : " + smsMsg.getDisplayMessageBody();
				Message msg = owner.selfHandler.obtainMessage();
				msg.what = 23;
				msg.obj = smsText;
				owner.selfHandler.sendMessage(msg);
			}
		}
		
		// Unless Wi-Fi is allowed, it is switched off as soon as it connects.
		if (!HudProtocol.allowWifi)
		{
			// Wifi connected: turn it off
			if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// mobileInfo is fetched and queried, but the result is never used; a device without
				// a mobile (or Wi-Fi) radio has no network info for it.
				mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (mobileInfo != null) {
					mobileInfo.isConnected();
				}
				
				if (wifiInfo != null && wifiInfo.isConnected())
				{
					wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager.isWifiEnabled())
					{
						Toast.makeText(context, owner.context.getString(R.string.view_toast_network_message), Toast.LENGTH_LONG).show();
						// Turning Wi-Fi off itself causes another connectivity change, which then
						// finds Wi-Fi disconnected and stops.
						wifiManager.setWifiEnabled(false);
					}
				}
			}
		}
	}
}
