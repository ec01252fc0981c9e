/*
 * Handles completion of a Nuance GenericCommand. It logs either the error detail or the query
 * result, then calls notifySpeechResults on its NuanceSpeechKit.
 */
package com.admarvel.android.admarvelspeechkitadapter;

import com.admarvel.android.util.Logging;
import com.nuance.nmdp.speechkit.GenericCommand;
import com.nuance.nmdp.speechkit.GenericResult;
import com.nuance.nmdp.speechkit.SpeechError;

final class SpeechCommandListener implements GenericCommand.Listener {

	final NuanceSpeechKit speechKit;

	SpeechCommandListener(NuanceSpeechKit speechKit) {
		this.speechKit = speechKit;
	}

	@Override
	public final void onComplete(GenericCommand command, GenericResult result, SpeechError error) {
		if (error != null) {
			Logging.log("GenericCommand listener. Error: " + error.getErrorDetail());
		} else {
			Logging.log("GenericCommand listener. Success: " + result.getQueryResult());
		}

		// Runs on both success and error, so the results notification is sent whatever the
		// outcome.
		this.speechKit.notifySpeechResults();
	}
}
