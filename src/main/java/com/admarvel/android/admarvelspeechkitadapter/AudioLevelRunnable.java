/*
 * Samples the current recognizer's audio level and scales it to a 0 to 9.99 value. It updates a
 * running average and the last level on audioLevelTracker, and tells the listener only when the
 * level changed and the tracker is unlocked. While recording, or while the tracker is locked, it
 * posts audioLevelCallback to run again after 50 ms.
 */
package com.admarvel.android.admarvelspeechkitadapter;

import com.admarvel.android.util.Logging;

final class AudioLevelRunnable implements Runnable {
	
	final NuanceSpeechKit speechKit;
	
	AudioLevelRunnable(NuanceSpeechKit speechKit) {
		this.speechKit = speechKit;
	}

	@Override
	public final void run() {
		if (this.speechKit.skCurrentRecognizer != null) {
			// scale the recognizer level to the range 0 .. 9.99
			double level = Math
					.min(9.99,
							Math.max(
									Math.floor(this.speechKit.skCurrentRecognizer.getAudioLevel() - 40.0) / 4.004004004004004,
									0.0));

			Logging.log("audiolevel changed: level=" + level);
			if (this.speechKit.speechKitListener != null) {
				if (this.speechKit.audioLevelTracker != null) {
					// keep the running average and the last level
					double previousAverage = this.speechKit.audioLevelTracker.averageLevel;
					double previousLevel = this.speechKit.audioLevelTracker.level;
					this.speechKit.audioLevelTracker.level = level;
					this.speechKit.audioLevelTracker.sampleCount++;
					// Incremental mean: with an average of 2.0 over 3 samples and a new level of
					// 6, the count becomes 4 and the average (2.0*3 + 6) / 4 = 3.0.
					this.speechKit.audioLevelTracker.averageLevel = (previousAverage
							* (this.speechKit.audioLevelTracker.sampleCount - 1) + level)
							/ this.speechKit.audioLevelTracker.sampleCount;

					boolean levelChanged = !this.speechKit.audioLevelTracker.locked
							&& this.speechKit.audioLevelTracker.level != previousLevel;
					
					if (levelChanged) {
						this.speechKit.speechKitListener.onAudioLevelUpdate(level);
					}
				}
				// The polling chain stops as soon as neither condition holds, so the next run
				// needs a fresh post.
				if (this.speechKit.state == NuanceSpeechKit.State.RECORDING
						|| (this.speechKit.audioLevelTracker != null && this.speechKit.audioLevelTracker.locked)) {
					this.speechKit.speeckKitHandler.postDelayed(this.speechKit.audioLevelCallback, 50L);
				}
			}
		}
	}
}
