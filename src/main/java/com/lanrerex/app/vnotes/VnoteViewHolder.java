/*
 * Holds one list row's child views, found once in VnoteListAdapter.getView and kept in the row's
 * tag for reuse. It also carries per-row ids, a timestamp and seven text buffers.
 */
package com.lanrerex.app.vnotes;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_PlayableView;

final class VnoteViewHolder {
    public CM_PlayableView playInfoView;
    public TextView dateView;
    public TextView summaryView;
    public TextView nameView;
    public ImageView photoView;
    public ImageView playPauseView;
    public ProgressBar progressView;
    public long rowId;
    public long dirId;
    public long timestamp;
    /**
     * Each buffer is allocated once per holder with room for 128 chars, so recycled rows reuse it
     * instead of allocating again.
     */
    public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer summaryBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer dateBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer durationBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer extraBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer pathBuffer = new CharArrayBuffer(128);
    public CharArrayBuffer idBuffer = new CharArrayBuffer(128);
}
