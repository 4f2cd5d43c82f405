/*
 * Completion callback used on older platform levels; it builds a text with the utterance id and
 * keeps no state.
 */
package com.jalrorio.hud.google.service;

import android.speech.tts.TextToSpeech;

final class TtsCompletedListener implements TextToSpeech.OnUtteranceCompletedListener
{
	@Override public final void onUtteranceCompleted(final String utteranceId)
	{
		new StringBuilder().append("progress on Completed ").append(utteranceId);
	}
}
