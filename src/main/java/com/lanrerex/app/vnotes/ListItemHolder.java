/*
 * Holds the views of one list row, along with reusable character buffers and a few numeric fields,
 * so a row can be rebound without looking its views up again.
 */
package com.lanrerex.app.vnotes;

import android.database.CharArrayBuffer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_PlayableView;

/**
 * View holder for one item of the vnote list.
 */
final class ListItemHolder {
	public long updateTime;
	public RelativeLayout container;
	public TextView nameText;
	public TextView summaryText;
	public TextView timeText;
	public TextView dateText;
	public ImageView photoView;
	/**
	 * Each buffer is created with room for 128 chars. CharArrayBuffer is the type
	 * Cursor.copyStringToBuffer fills, so text can be copied in without a new String per bind.
	 */
	public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer summaryBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer dateBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer timeBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer senderBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer durationBuffer = new CharArrayBuffer(128);
	public CharArrayBuffer statusBuffer = new CharArrayBuffer(128);
	public CM_PlayableView playableView;
	/**
	 * This stays null when the row layout has no inline progress bar, and VnoteCursorAdapter
	 * checks for that before sizing the bar's frame.
	 */
	public ProgressBar progressBar;
	public ImageView playPauseView;
	public long cachedId;
	public long sortKey;
}
