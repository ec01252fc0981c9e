/*
 * Video player listener that finishes the owning video activity's activity when playback either
 * completes or errors, so both outcomes close that screen.
 */
package com.amazon.device.ads;

final class VideoCompletionListener implements AdVideoPlayer.AdVideoPlayerListener {
  final AdVideoActivity owner;
  
  VideoCompletionListener(AdVideoActivity adVideoActivity) {
    owner = adVideoActivity;
  }

  public final void onComplete() {
    owner.activity.finish();
  }

  public final void onError() {
    owner.activity.finish();
  }
}
