/*
 * Runs when the owner's text-to-speech engine finishes initialising. It registers a progress
 * listener, then sets the engine language from the session preferences. From
 * ICE_CREAM_SANDWICH_MR1 onward it registers an UtteranceProgressListener; below that it registers
 * the older completion listener. The registration result is stored in the owner's ttsStatus. A
 * toast reports a failed registration or a negative language-setup result. A non-success init
 * status changes nothing.
 */
package com.jalrorio.hud.google.service;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.hud.util.HudUtil;
import com.jalrorio.hud.google.R;

final class TtsInitListener implements TextToSpeech.OnInitListener
{
	private ServiceMessageHandler owner;

	TtsInitListener(final ServiceMessageHandler h)
	{
		owner = h;
	}

	@Override public final void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				// ttsStatus keeps the registration result, and the language is set up only when it
				// equals SUCCESS.
				owner.ttsStatus = owner.ttsEngine.setOnUtteranceProgressListener(new TtsProgressListener());
				if (owner.ttsStatus == TextToSpeech.SUCCESS)
				{
					// Language setup is skipped when there are no session settings.
					if (owner.sessionData != null && owner.sessionData.preferences != null)
					{
						if ((HudUtil.setupTtsLanguage(owner.ttsEngine, owner.sessionData.preferences.ttsLanguage)) < 0)
						{
							Toast.makeText(owner.context, owner.context.getResources().getString(R.string.view_toast_Setting_TTS_Error), Toast.LENGTH_SHORT).show();
						}
					}
				} else
				{
					Toast.makeText(owner.context, owner.context.getString(R.string.view_toast_msghandler_ttsfail), Toast.LENGTH_SHORT).show();
				}
			} else
			{
				owner.ttsStatus = owner.ttsEngine.setOnUtteranceCompletedListener(new TtsCompletedListener());
				if (owner.ttsStatus == TextToSpeech.SUCCESS)
				{
					// Same rule as the newer branch folded into one condition: short-circuiting
					// skips language setup when there are no preferences.
					if (owner.sessionData != null && owner.sessionData.preferences != null
							&& (HudUtil.setupTtsLanguage(owner.ttsEngine, owner.sessionData.preferences.ttsLanguage)) < 0)
					{
						Toast.makeText(owner.context, owner.context.getResources().getString(R.string.view_toast_Setting_TTS_Error), Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(owner.context, owner.context.getString(R.string.view_toast_msghandler_ttsfail), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
