/*
 * Receives audio focus changes for an AudioRouter and only logs each new focus value, without
 * storing or acting on it.
 */
package com.lanrerex.integration.audio;

import android.media.AudioManager;

import com.lanrerex.integration.logging.Logger;

final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final AudioRouter _outer;
	
	private AudioFocusListener(AudioRouter outer){
		_outer = outer;
	}

	/**
	 * The byte argument is ignored; this package-visible constructor only delegates to the private
	 * one.
	 */
	AudioFocusListener(AudioRouter outer, byte ignored){
		this(outer);
	}

	/**
	 * Logs changes in audio focus.
	 */
	@Override
	public final void onAudioFocusChange(int focusChange) {
		Logger.logInfo(23, "CM_AudioMgr onAudioFocusChange "+ focusChange);
	}
}
