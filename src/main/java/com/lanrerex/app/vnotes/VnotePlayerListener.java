package com.lanrerex.app.vnotes;

/**
 * This is a listener to an engine used to play vnotes
 */
public interface VnotePlayerListener
{
  /**
   * The VnotePlayer state has just changed
   * This gives a chance to update the UI.
   *
   * @param state new Player state
   */
  void onStateChanged2(int state);

  /**
   * Return the current playback position index.
   * @return the current playback position index
   */
  int getCurrentIndex();

  /**
   * The screen state has changed
   *
   * @param enabled true if the screen has been turned on
   */
  void setScreenState(boolean enabled);

  /**
   * The playback audio device has just been changed.
   *
   * @param earpiece     earpiece state
   * @param speakerphone speakerphone state
   * @param mute         third audio state flag
   */
  void onAudioStateChanged(boolean earpiece, boolean speakerphone, boolean mute);

  /**
   * The playback position has just been changed
   * This gives a chance to update the currently playing view.
   *
   * @param position new playback position
   */
  void setPlayPosition(int position);

  /**
   * The player cannot play. Give some notice.
   *
   * @param errorType the reason why it cant
   */
  void onPlaybackError(int errorType);
}
