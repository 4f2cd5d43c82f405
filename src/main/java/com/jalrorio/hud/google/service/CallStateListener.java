/*
 * Turns a ringing call state into message 22 on the owner's selfHandler, carrying the caller name
 * looked up from the incoming number. Every state, ringing or not, is then passed to the
 * superclass.
 */
package com.jalrorio.hud.google.service;

import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
	private ServiceMessageHandler owner;

	CallStateListener(final ServiceMessageHandler h)
	{
		this.owner = h;
	}

	@Override public final void onCallStateChanged(int state, final String incomingNumber)
	{
		switch (state)
		{
			case TelephonyManager.CALL_STATE_RINGING:
				Message msg = owner.selfHandler.obtainMessage();
				msg.what = 22;
				msg.obj = owner.getNameFromPhoneNumber(incomingNumber, owner.context);
				owner.selfHandler.sendMessage(msg);
				break;
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
