/*
 * Handles the end of MRAID video playback: an error is treated as completion, which notifies the
 * controller and then hides and removes the player frame from the root layout.
 */
package com.amazon.device.ads;

import android.view.View;
import android.widget.FrameLayout;

final class VideoPlayerListener implements AdVideoPlayer.AdVideoPlayerListener {
	final MraidDisplayController controller;

	VideoPlayerListener(MraidDisplayController controller) {
		this.controller = controller;
	}

	@Override
    public final void onError() {
		// Errors take the same cleanup path as a normal finish.
		onComplete();
	}

	@Override
    public final void onComplete() {
		AdLog.debug("MraidDisplayController", "videoplayback complete");
		MraidDisplayController.access$2000(this.controller);
		FrameLayout playerFrame = (FrameLayout) this.controller.rootLayout.findViewById(this.controller.playerFrameId);
        playerFrame.setVisibility(View.INVISIBLE);
        this.controller.rootLayout.removeView(playerFrame);
	}
}
