/*
 * Utterance progress callbacks for newer platform levels; start, done and error each only build a
 * text with the utterance id and change no state.
 */
package com.jalrorio.hud.google.service;

import android.speech.tts.UtteranceProgressListener;

final class TtsProgressListener extends UtteranceProgressListener
{

	@Override
	public final void onDone(final String utteranceId)
	{
		new StringBuilder().append("progress on Done ").append(utteranceId);
	}

	@Override
	public final void onError(final String utteranceId)
	{
		new StringBuilder().append("progress on Error ").append(utteranceId);
	}

	@Override
	public final void onStart(final String utteranceId)
	{
		new StringBuilder().append("progress on Start ").append(utteranceId);
	}

}
