package com.lanrerex.app.vnotes;

/**
 * Identifies a playback message view. There are three views:
 * <ul>
 * <li>Left hand side view.</li>
 * <li>Central/current view.</li>
 * <li>Right hand side view.</li>
 * </ul>
 */
public enum PlaybackViewPosition {
  /**
   * Left hand side playback view.
   */
  PLAYBACKVIEW_LEFT(12),
  /**
   * Central/Current playback view
   */
  PLAYBACKVIEW_CURRENT(14),
  /**
   * Right hand side playback view
   */
  PLAYBACKVIEW_RIGHT(16);

  /**
   * Holds 12, 14 or 16 for left, current and right.
   */
  int id;

  PlaybackViewPosition(int id) {
    this.id = id;
  }
}
