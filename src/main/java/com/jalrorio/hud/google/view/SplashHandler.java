/*
 * Closes the splash activity when any message arrives; what the message holds is ignored.
 */
package com.jalrorio.hud.google.view;

import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler
{
	private SplashIntro intro;

	SplashHandler(SplashIntro intro)
	{
		this.intro = intro;
	}

	@Override
	public final void handleMessage(Message message)
	{
		intro.finish();
	}
}
