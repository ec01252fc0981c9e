/*
 * The three read states a note can have: inline, through playback, or user-marked.
 */
package com.lanrerex.app.vnotes;

public enum ReadState {
    INLINE_READ,
    PLAYBACK_READ,
    USER_MARKED_READ
}
