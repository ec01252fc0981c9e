package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanrerex.app.customui.CM_ListView;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_ListForm;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.DateUtil;
import com.lanrerex.util.FeatureFlags;
import com.dallenia.analytics.AnalyticsManager;

import java.util.ArrayList;

/**
 * Base list screen for vnotes: keeps list rows in step with the player, tracks which vnote is
 * playing, and blocks input while the player hides the activity.
 */
public abstract class CM_VnoteLazyLoadForm extends CM_ListForm implements View.OnTouchListener,
        AbsListView.OnScrollListener, VnotePlayerListener, ProgressUpdateListener, ActivityEventListener {

    public static final String[] ID_PROJECTION = { "_id" };

    public static final String[] VNOTE_PROJECTION = { "_id", "recipient_mdns", "recv_timestamp",
            "out_timestamp", "sender_mdn", "sender_email", "sender_name", "status",
            "previous_sender", "recipient_emails", "txt_summary", "dir_id",
            "sent_timestamp", "duration", "record_id", "file_type", "filename_only",
            "file_size" };

    public static final String[] VNOTE_BASE_PROJECTION = { "_id", "recipient_mdns", "recv_timestamp",
            "out_timestamp", "sender_mdn", "sender_email", "sender_name", "status",
            "previous_sender", "recipient_emails", "txt_summary", "dir_id",
            "sent_timestamp" };

    public static final String[] VNOTE_DETAIL_PROJECTION = { "duration", "record_id", "file_type", "filename_only", "file_size",
            "file_order", "transcribe_rate", "mime_guid" };

    /**
     * Returns the first entry that is an audio file type, or 0 when none is or the array is empty.
     */
    private static int firstSupportedFormat(int[] counts) {
        int format = 0;
        for (int type : counts) {
            if (VnoteUtils.isAudioType(type)) {
                format = type;
                break;
            }
        }
        return format;
    }

    /**
     * Returns the list index of the playing vnote, or -1 when there is no adapter or the adapter
     * is of neither known type.
     */
    private int findPlayingPosition() {
        int result = -1;

        if (mAdapter != null) {
            if (mAdapter instanceof VnoteCursorAdapter) {
                result = VnoteUtils.getVnotePositionInDir(mPlayingPosition, mDirId);
            } else if (mAdapter instanceof CursorListAdapter) {
                result = VnoteUtils.findVnotePosition(mPlayingPosition,
                        ((CursorListAdapter) mAdapter).getCursor());
            }
        }

        return result;
    }

    /**
     * Only runs while bit 2 of the request flags is clear, then calls the onRequestFinished hook.
     */
    private void markCurrentRequestRead() {
        if (mCurrentRequest != null && (mCurrentRequest.getFlags() & 2L) <= 0L) {
            int id = (int) mCurrentRequest.getMessageId();
            // mark the message of the current request read
            VnoteUtils.setReadWithId(this, id, mCurrentRequest.getMailboxType());
            onRequestFinished();
        }
    }

    /**
     * Redraws only the row of the playing vnote and resets rows that still show a progress bar.
     * Skipped while a touch is held or nothing plays (mPlayingPosition 0), and when the playing
     * row is outside the visible window.
     */
    private void refreshVisibleItems() {
        // only update items in list that are currently visible
        // do not refresh when user touching the list
        if (!mTouchHeld && (mPlayingPosition != 0)) {
            // find VVM currently playing
            int playingIndex = findPlayingPosition();
            if (playingIndex >= mFirstPosition && playingIndex < mFirstPosition + mVisibleCount) {
                String duration;
                // getChildAt counts visible children, so list index playingIndex is child
                // playingIndex - mFirstPosition.
                for (int i = 0; i < mVisibleCount; ++i) {
                    View row = getListView().getChildAt(i);
                    if (row != null) {
                        ListItemHolder tag =
                                (ListItemHolder) row.getTag();
                        if (tag != null) {
                            if (i == playingIndex - mFirstPosition) {
                                tag.progressBar.setVisibility(View.VISIBLE);

                                tag.progressBar.setMax(mDuration);
                                tag.progressBar.setProgress(mProgress);

                                // Shows the time left, e.g. duration 60 and progress 15 give
                                // formatDuration(45) in parentheses.
                                duration = "("
                                        + DateUtil.formatDuration(mDuration - mProgress)
                                        + ")";
                                tag.playableView.setTimeText(duration);
                                // The unread overlay is used only when bit 2 of the row's sortKey
                                // is clear and the directory is not 1. Player state 2 selects the
                                // playing variant.
                                if ((tag.sortKey & 2L) <= 0L
                                        && mDirId != 1) {

                                    // show unread highlight
                                    int res;
                                    if (mPlayer != null && mPlayer.getState() == 2) {
                                        VnoteManager.getInstance();
                                        res = VnoteManager.getResourceIdAttr(this, 88,
                                                R.drawable.avatar_overlay_unread_playing);
                                    } else {
                                        VnoteManager.getInstance();
                                        res = VnoteManager.getResourceIdAttr(this, 87,
                                                R.drawable.avatar_overlay_unread_default);
                                    }
                                    tag.playableView.setBackgroundResource(res);
                                } else {
                                    // return default (read) background
                                    int res;
                                    if (mPlayer != null && mPlayer.getState() == 2) {
                                        VnoteManager.getInstance();
                                        res = VnoteManager.getResourceIdAttr(this, 85,
                                                R.drawable.avatar_overlay_playing);
                                    } else {
                                        VnoteManager.getInstance();
                                        res = VnoteManager.getResourceIdAttr(this, 84,
                                                R.drawable.avatar_overlay_default);
                                    }
                                    tag.playableView.setBackgroundResource(res);
                                }
                                row.forceLayout();
                            } else if (tag.progressBar.getVisibility() != View.INVISIBLE) {
                                // return to normal view
                                tag.progressBar.setVisibility(View.INVISIBLE);
                                tag.playableView.setTimeText(DateUtil.formatDuration(tag.cachedId));
                                // return default (read) background
                                VnoteManager.getInstance();
                                tag.playableView.setBackgroundResource(VnoteManager.getResourceIdAttr(this,
                                        84, R.drawable.avatar_overlay_default));
                                row.forceLayout();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getCurrentIndex() {
        return mProgress;
    }

    /**
     * Keeps at most one seek message queued: older ones are removed first. Sending through
     * handler makes it the message target, and what -4096 is the code cancelSeekMessages removes.
     */
    public final void postSeekMessage(int firstVisibleItem, int visibleItemCount) {
        cancelSeekMessages();

        Message message = CM_App.mainHandler.obtainMessage();
        message.what = -4096;
        message.arg1 = firstVisibleItem;
        message.arg2 = visibleItemCount;
        handler.sendMessage(message);
    }

    /**
     * Loads the vnote ids of the current directory into the cache and sets up the list adapter.
     */
    final void loadVnoteList(int scrollToPosition, int sortById, boolean autoplay) {
        // A null cursor leaves the cache and adapter unchanged. The adapter is built only on the
        // first load, so scrollToPosition and autoplay apply only then; later loads refill the
        // cache it shares.
        VnoteCache vnoteCache = VnoteManager.getVnoteCache(mDirId);

        Cursor cursor =
                getContentResolver().query(VnotesUris.VNOTES_URI,
                        ID_PROJECTION, buildSelection(), null, getSortOrder(sortById));

        if (cursor != null) {
            cursor.getCount();
            vnoteCache.loadIds(cursor);
            cursor.close();
            if (mAdapter == null) {
                mAdapter = new VnoteCursorAdapter(this, scrollToPosition, vnoteCache, mDirId, autoplay);
                setListAdapter(mAdapter);
            }
        }
    }

    /**
     * Does nothing unless the adapter is a VnoteCursorAdapter, a player exists, and the player is
     * not hiding the activity while enabled. Index -1 is ignored.
     */
    protected final void playVnoteAt(int index, boolean autoplay) {
        if (mAdapter instanceof VnoteCursorAdapter && null != mPlayer
                && (!mEnabled || !mPlayer.isHidingActivity())) {
            if (index != -1) {
                PlaybackRequest request = new PlaybackRequest();
                // empty request filled with available audio information
                VnoteManager.getVnoteCache(mDirId).fillFromCursor(index, mCursor, request, this);
                int[] counts = request.getNumberTypes();
                if (counts.length > 0) {
                    // Playback is forced to start automatically when the trial is disabled.
                    autoplay = autoplay || VnoteUtils.isTrialDisabled();
                    ((CM_ListView) getListView()).setLayoutLocked(true);
                    // The list is paused and current playback stopped before the format is
                    // checked, so a vnote with no listed format still stops playback without
                    // opening anything.
                    cancelSeekMessages();
                    stopPlayback();
                    int position = (int) request.getMessageId();
                    switch (firstSupportedFormat(counts)) {
                    case 1:
                    case 2:
                    case 11:
                    case 12:
                    case 18:
                    case 20:
                    case 21:
                    case 22: {
                        Intent intent = new Intent(this, CM_VnotePlaybackForm.class);
                        intent.putExtra("vnoteid", position);
                        intent.putExtra("autoplay", autoplay);
                        intent.putExtra("vnotedir", mDirId);
                        intent.putExtra("use_filter", false);
                        // Request code 9 identifies the playback form's result.
                        startActivityForResult(intent, 9);
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each order ends with _id DESC so rows with equal keys keep a fixed order. Unknown values
     * fall back to order 0.
     */
    public static String getSortOrder(int orderBy) {
        switch (orderBy) {
        case 0:
            return "out_timestamp DESC,_id DESC";
        case 1:
            return "out_timestamp ASC,_id DESC";
        case 2:
            // Rows with status bit 2 clear sort first (key 0); order 3 reverses this.
            return "CASE WHEN status & 2==2 THEN 1 ELSE 0 END,out_timestamp DESC,_id DESC";
        case 3:
            return "CASE WHEN status & 2==2 THEN 0 ELSE 1 END,out_timestamp DESC,_id DESC";
        case 4:
            return "sender_name DESC,out_timestamp DESC,_id DESC";
        default:
            return "out_timestamp DESC,_id DESC";
        }
    }

    protected int mFirstPosition = 0;

    protected int mVisibleCount = 0;

    protected BaseAdapter mAdapter = null;

    protected Cursor mCursor = null;

    /**
     * Directory shown until a subclass sets another.
     */
    protected int mDirId = 7;

    protected int mOrientation = 0;

    /**
     * Message id of the playing vnote; 0 means nothing is playing.
     */
    protected int mPlayingPosition = 0;

    private boolean mPendingScrollFix = false;

    private boolean mTouchHeld, mEnabled;

    /**
     * List index to scroll to after a layout change; -1 means none is pending.
     */
    int mScrollTarget = -1;

    protected VnotePlayer mPlayer = null;

    protected int mProgress = 0;

    protected int mDuration = 0;

    protected PlaybackRequest mCurrentRequest;

    protected boolean mIsPlaying = false;

    boolean mCanOpenMenu = true;

    private BluetoothPopup mPopupController = null;

    protected Long sessionId = new Long(0);

    protected Long adSessionId = new Long(0);

    protected boolean mPendingFlag = false;

    protected volatile Handler handler = new VnoteHandler(
            this);

    protected boolean mUserLeftApp = false;

    protected boolean mScreenOff = false;

    protected FolderDropDownController speakerController;

    protected ImageButton speakerButton;

    /**
     * While enabled with the player hiding the activity, touches are swallowed and reported
     * handled. Any exception is logged and the event is still reported handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        try {
            if (!mEnabled || !mPlayer.isHidingActivity()) {
                result = super.dispatchTouchEvent(ev);
            }
        } catch (Exception ex) {
            Logger.logInfo(6, ex.getMessage());
        }
        return result;
    }

    public void handleMessage(Message msg) {
    }

    protected final VnoteCursorAdapter getAdapter() {
        return (VnoteCursorAdapter) mAdapter;
    }

    /**
     * Returns the adapter item ids of checked positions as Integers; empty when there is no check
     * state or adapter.
     */
    protected final ArrayList getCheckedIds() {
        SparseBooleanArray checkState = getListView().getCheckedItemPositions();
        ArrayList checkedIds = new ArrayList();
        if (null != checkState && null != mAdapter) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; ++i) {
                if (checkState.get(i)) {
                    checkedIds.add(new Integer((int) mAdapter.getItemId(i)));
                }
            }
        }
        return checkedIds;
    }

    /**
     * For example, directory 3 gives "dir_id=3 AND is_deleted=0".
     */
    protected final String buildSelection() {
        // directory 6 also lists items not permanently deleted
        return (mDirId == 6) ? "dir_id=" + mDirId + " AND is_deleted!=2"
                : "dir_id=" + mDirId + " AND is_deleted=0";
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return VnoteDialogManager.getInstance().createDialog((Activity) this,
                id, (DialogQueueManager) null);
    }

    /**
     * Runs only when enabled, the player is not hiding the activity, and the player state is not
     * 4. A vnote still playing (state 2) is marked read before its request is replaced.
     */
    protected final void startPlaybackFor(PlaybackRequest request) {
        if (mEnabled) {
            if (!mPlayer.isHidingActivity() && mPlayer.getState() != 4) {
                if (mPlayer.getState() == 2 && mCurrentRequest != null) {
                    markCurrentRequestRead();
                }

                mCurrentRequest = request;
                int[] codecs = request.getNumberTypes();
                String[] numbers = request.getPhoneNumbers();
                // A request without types is filled from the cache at the playing position. It
                // stops here if that position is not in the list.
                if (codecs.length == 0 && mAdapter instanceof VnoteCursorAdapter) {
                    int found = findPlayingPosition();
                    if (found == -1 || mPlayer == null) {
                        return;
                    }
                    // empty request filled with available audio information
                    VnoteManager.getVnoteCache(mDirId).fillFromCursor(found, mCursor, request, this);
                    codecs = request.getNumberTypes();
                    numbers = request.getPhoneNumbers();
                }

                if (codecs.length > 0) {
                    int codecId = firstSupportedFormat(codecs);
                    String filename = null;
                    // take the file name of the first playable type
                    if (numbers.length == codecs.length) {
                        for (int index = 0; index < codecs.length; ++index) {
                            if (VnoteUtils.isAudioType(codecs[index])) {
                                filename = numbers[index];
                                break;
                            }
                        }
                    }
                    if (VnoteUtils.isAudioType((long) codecId) && filename != null && filename.length() > 0) {
                        // A new file is loaded only for a different vnote or an idle player (state
                        // 0). Otherwise the toggle below just pauses or resumes the current one.
                        if (request.getMessageId() != mPlayingPosition
                                || mPlayer.getState() == 0) {
                            int position = (int) request.getMessageId();
                            int duration = (int) request.getDuration();
                            int codec = VnoteUtils.getMimeTypeFromCode(codecId);
                            String inPath = null;
                            // Directory 5 plays from the app folder on external storage; other
                            // directories pass a null path.
                            if (mDirId == 5) {
                                inPath = Environment.getExternalStorageDirectory()
                                        .getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                                Logger.logInfo(6,
                                        "path = %s, filename = %s, audioFormat = %d", inPath,
                                        filename, codec);
                                mPlayer.play(inPath, filename, codec);
                            } else {
                                Logger.logInfo(6, "filename = %s, audioFormat = %d",
                                        filename, codec);
                                mPlayer.play(
                                        inPath, filename, codec);
                            }
                            mPlayingPosition = position;
                            mDuration = duration;
                        }
                        mPlayer.togglePlayback();
                    }
                }
            }
        }
    }

    @Override
    public final void setScreenState(boolean isOn) {
        if (speakerController != null) {
            speakerController.dismissDropDownIfNeeded(isOn);
        }
    }

    @Override
    public final void onAudioStateChanged(boolean speakerOn, boolean isHeadsetPlugged,
            boolean isBluetoothOn) {
        if (mIsPlaying) {
            updateSpeakerButton(speakerOn);
        }
        //Show the alert popup when Bluetooth is connected
        if (isBluetoothOn) {
            final String titleBluetooth = getString(R.string.app_name);
            final String msgBluetooth = getString(R.string.dialog_message_bluetooth_connected);
            mPopupController = VnoteManager.getVttSettings();
            getApplicationContext();
            mPopupController.setContent(titleBluetooth, msgBluetooth);
            // Before Ice Cream Sandwich the popup is shown at the speaker button's height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mPopupController.showAtDefault();
            } else {
                int popupHeight = findViewById(R.id.speakerBtn).getHeight();
                mPopupController.showAt(popupHeight);
            }
        }
    }

    private void updateSpeakerButton(boolean isSpeakerOn) {
        // From Ice Cream Sandwich on, the inline button is hidden and the options menu is rebuilt
        // to show speaker state instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (speakerButton != null) {
                speakerButton.setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
        } else {
            if (speakerButton != null) {
                if (mIsPlaying) {
                    speakerButton.setVisibility(View.VISIBLE);
                    int res;
                    if (isSpeakerOn) {
                        VnoteManager.getInstance();
                        res = VnoteManager.getResourceIdAttr(this, 112, R.drawable.small_speaker_on);
                    } else {
                        VnoteManager.getInstance();
                        res = VnoteManager.getResourceIdAttr(this, 113, R.drawable.small_speaker_off);
                    }
                    speakerButton.setImageResource(res);
                    speakerButton.setEnabled(true);
                } else {
                    speakerButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void setPlayPosition(int position) {
        // Clamps progress to the duration, e.g. duration 30 and position 32 give 30, so the time
        // left never goes negative.
        mProgress = position > mDuration ? mDuration : position;
        refreshVisibleItems();
    }

    @Override
    public final void onPlaybackError(int why) {
        markCurrentRequestRead();

    }

    @Override
    public final void onStateChanged2(int playbackState) {
        Logger.logDebug(6, "playbackState " + playbackState);
        // The mIsPlaying guard makes each switch in or out of playing update the speaker button
        // only once.
        switch (playbackState) {
        // States 0 and 4 drop the current request without marking it read.
        case 0:
        case 4: {
            if (mIsPlaying) {
                mIsPlaying = false;
                boolean isSpeakerOn = mPlayer.isEarpieceOn();
                mPlayer.isSpeakerphoneOn();
                updateSpeakerButton(isSpeakerOn);
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            mCurrentRequest = null;
        }
            break;

        // State 1 clears progress and the playing id, so no row keeps a progress bar.
        case 1: {
            if (mIsPlaying) {
                mIsPlaying = false;
                boolean isSpeakerOn = mPlayer.isEarpieceOn();
                mPlayer.isSpeakerphoneOn();
                updateSpeakerButton(isSpeakerOn);
            }
            mProgress = 0;
            mPlayingPosition = 0;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
            break;

        case 2:
            if (!mIsPlaying) {
                mIsPlaying = true;
                boolean isSpeakerOn = mPlayer.isEarpieceOn();
                mPlayer.isSpeakerphoneOn();
                updateSpeakerButton(isSpeakerOn);
            }
            refreshVisibleItems();
            break;

        // State 3 marks the finished vnote read before dropping the request.
        case 3: {
            if (mIsPlaying) {
                mIsPlaying = false;
                boolean isSpeakerOn = mPlayer.isEarpieceOn();
                mPlayer.isSpeakerphoneOn();
                updateSpeakerButton(isSpeakerOn);
            }
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
            if (mCurrentRequest != null) {
                markCurrentRequestRead();
                mCurrentRequest = null;
            }
        }
            break;

        default:
            break;
        }
    }

    protected void onRequestFinished() {
    }

    @Override
    public final void onStateChanged(int state) {
        // Availability is refreshed first so the redrawn rows and menu reflect it.
        updateAvailability();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
    }

    protected final void cancelSeekMessages() {
        if (handler != null) {
            handler.removeMessages(-4096);
        }
    }

    /**
     * Scrolls to the target set in onScroll and drops pending seek messages so they do not fight
     * the scroll.
     */
    final void scrollToScheduledPosition() {
        cancelSeekMessages();
        getListView().smoothScrollToPosition(mScrollTarget);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Enabled when activation is needed, or otherwise when the feature is supported and ads are
     * displayed. Enabling clears the pending flag; disabling clears the playing flag.
     */
    protected final void updateAvailability() {
        // update mEnabled
        mEnabled = VnoteUtils.isActivationNeeded();
        if (!mEnabled && isFeatureSupported()) {
            VnoteManager.getInstance();
            mEnabled = VnoteManager.isDisplayAdsEnabled(
                    VnoteManager.getAppContext());
        }
        if (mEnabled) {
            mPendingFlag = false;
        }
        if (!mEnabled) {
            mIsPlaying = false;
        }
    }

    protected final boolean isAvailable() {
        return mEnabled;
    }

    protected final boolean canOpenContextMenu() {
        return mCanOpenMenu;
    }

    /**
     * Only a real orientation change sends command 4 and arms the scroll fix, so onScroll can
     * bring the playing row back into view with the new row count.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (mOrientation != config.orientation) {
            mOrientation = config.orientation;
            mPlayer.dispatchCommand(4);
            mPendingScrollFix = true;
            mScrollTarget = -1;
        }
    }

    /**
     * Reports the item handled only while enabled with the player hiding the activity.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return (mEnabled && mPlayer.isHidingActivity());
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        mCanOpenMenu = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrientation = getResources().getConfiguration().orientation;
        mPlayer = new VnotePlayer(this, this, false);
    }

    /**
     * Playback pauses and further context menus are blocked until onContextMenuClosed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        pausePlaybackIfPlaying();
        mCanOpenMenu = false;
    }

    /**
     * The player is nulled after release so the null checks elsewhere skip it. Exceptions during
     * shutdown are logged, not thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mPlayer != null) {
                mPlayer.dispatchCommand(5);
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception ex) {
            Logger.logInfo(6, "Exception thrown in onDestroy(): " + ex.getMessage());
        }
    }

    /**
     * While enabled with the player hiding the activity, only volume keys are processed; other
     * keys are swallowed and reported handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (!mEnabled || !mPlayer.isHidingActivity() || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                // Back first closes an open popup and consumes the key. Otherwise it stops
                // playback and still reaches super.
                case KeyEvent.KEYCODE_BACK:
                    if (mPopupController != null && mPopupController.isVisible()) {
                        mPopupController.cancel();
                        return handled;
                    }
                    stopPlayback();
                    break;
                // Volume up and down switch the audio route and return that result, bypassing
                // super.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (mEnabled && mPlayer != null) {
                        return mPlayer.switchToEarpiece();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (mEnabled && mPlayer != null) {
                        return mPlayer.switchToSpeaker();
                    }
                    break;
                default:
                    break;
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions outside the adapter range are ignored.
        int count = mAdapter.getCount();
        if (position >= 0 && position < count) {
            playVnoteAt(position, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (mEnabled && mPlayer.isHidingActivity());
    }

    /**
     * Commands 2 and 3 pair onPause with onResume, and the subscription listener is removed here
     * and added there.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((CM_ListView) getListView()).setLayoutLocked(true);
        mPlayer.dispatchCommand(2);
        if (Config.vttEnabled) {
            VnoteManager.getCachedVttSubscription().removeListener((ActivityEventListener) this);
        }
        FeatureFlags.getInstance();
        // When feature 1 is enabled, records whether the screen was off at pause.
        if (FeatureFlags.isFeatureEnabled(1)) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mScreenOff = !pm.isScreenOn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((CM_ListView) getListView()).setLayoutLocked(false);
        mPlayer.dispatchCommand(3);
        mPlayer.toggleEarpiece();
        if (Config.vttEnabled) {
            VnoteManager.getCachedVttSubscription().addListener((ActivityEventListener) this);
        }
        // Cleared on every resume; onUserLeaveHint sets it again.
        mUserLeftApp = false;
    }

    /**
     * After a layout change (mVisibleCount differs), a playing row at or past either edge sets the
     * target one row beyond it. Touch is held until that target is visible.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mPlayingPosition != 0 && mPendingScrollFix && mVisibleCount != visibleItemCount) {
            int playingIndex = findPlayingPosition();
            if (playingIndex >= 0) {
                if (playingIndex <= firstVisibleItem
                        || playingIndex >= firstVisibleItem + visibleItemCount - 1) {
                    view.setFocusable(false);
                    mTouchHeld = true;
                    // E.g. playing index 15, first 10, count 6: 15 >= 15 gives target 16. With 16
                    // rows in total it is clamped to 15.
                    mScrollTarget = playingIndex <= firstVisibleItem ? playingIndex - 1
                            : playingIndex + 1;
                    if (mScrollTarget < 0) {
                        mScrollTarget = 0;
                    } else if (mScrollTarget > totalItemCount - 1) {
                        mScrollTarget = totalItemCount - 1;
                    }
                    postSeekMessage(firstVisibleItem, visibleItemCount);
                    return;
                }
            }
        }
        // Check whether the scroll target is visible now
        if (mScrollTarget >= firstVisibleItem && mScrollTarget <= firstVisibleItem
                + visibleItemCount - 1) {
            // We have arrived! Release the guard and reset
            view.setFocusable(true);
            mTouchHeld = false;
            mPendingScrollFix = false;
            mScrollTarget = -1;
        }
        // Every scroll reposts the seek message with the current window, replacing any earlier
        // one.
        postSeekMessage(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * The player listens to VnoteManager only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        VnoteManager.getInstance().addPhoneListener(mPlayer);
        mPlayer.dispatchCommand(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayer.dispatchCommand(1);
        VnoteManager.getInstance().removePhoneListener(mPlayer);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action makes pointer events count as held. Any touch other than up or cancel
        // stops row refresh and drops a scheduled scroll.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mTouchHeld = false;
            break;
        default:
            mTouchHeld = true;
            if (mScrollTarget >= 0) {
                cancelSeekMessages();
                getListView().setFocusable(true);
                mPendingScrollFix = false;
                mScrollTarget = -1;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mUserLeftApp = true;
    }

    @Override
    public final void onRefresh() {
        // not implemented
    }

    @Override
    public final void onReset() {
    }

    /** Gets the current ID being played, or zero if not playing */
    public final long getPlayingId() {
        return mPlayingPosition;
    }

    /**
     * Gets the current content directory shown in the list view.
     *
     * @return the current directory ID
     */
    public final int getDirId() {
        return mDirId;
    }

    /**
     * Provides access to the internal playback state.
     *
     * @return the player state, or 0 when playback is not available
     */
    public final int getPlayerState() {
        // Reports 0 when disabled or when no player exists.
        return mEnabled && mPlayer != null ? mPlayer.getState() : 0;
    }

    protected final void pausePlaybackIfPlaying() {
        if (mPlayer != null && mPlayer.getState() == 2) {
            mPlayer.pausePlayer2(false, true);
        }
    }

    /**
     * Clears the playing id even when the player is idle; only states 2 and 3 are stopped.
     */
    protected final void stopPlayback() {
        if (mPlayer != null) {
            mPlayingPosition = 0;
            int state = mPlayer.getState();
            if (state == 2 || state == 3) {
                mPlayer.stopPlayer2();
            }
        }
    }

    /**
     * Resumes only while enabled and the player is not hiding the activity.
     */
    protected final void resumePlayback() {
        if ((!mEnabled || !mPlayer.isHidingActivity()) && mEnabled && mPlayer != null) {
            mPlayer.resumePlayer();
        }
    }

    /**
     * Requires verbose mode, ads not disabled, directory 3, and subscription type 2 or 7.
     */
    protected final boolean isFeatureSupported() {
        boolean supported = false;
        if (BuildFlags.verboseMode && !AnalyticsManager.isAdsDisabled()
                && mDirId == 3) {
            int type = VnoteManager.getCachedVttSubscription().getSubscriptionStatus();
            supported = type == 2 || type == 7;
        }
        return supported;
    }

    protected final void setPendingFlag() {
        mPendingFlag = true;
    }
}
