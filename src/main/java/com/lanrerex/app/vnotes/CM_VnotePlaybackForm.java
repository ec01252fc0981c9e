/*
 * Displays voice notes of one directory as a horizontal, swipeable strip and plays the visible
 * one. Only three playback views exist; populateScrollView places them around the current position
 * among empty filler views, and swaps move them as the user advances. Touches pass through
 * onTouch, handleTouch and a GestureDetector, which choose between a swipe, vertical scrolling of
 * the transcript and a seek-bar drag. A swipe calls moveNext or movePrevious, which start a smooth
 * scroll; onScrollDone re-slots the views and updateFormForId binds the new note and its
 * neighbours. Delayed work goes through a Handler, outside events through accept, and dialogs
 * through numbered showDialog ids.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Intents.Insert;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerex.app.customui.AdBanner;
import com.lanrerex.app.customui.AdListener2;
import com.lanrerex.app.customui.CM_HorizontalScrollView;
import com.lanrerex.app.customui.CM_LinearLayout;
import com.lanrerex.app.customui.CompletionListener;
import com.lanrerex.app.customui.LocationListener;
import com.lanrerex.app.customui.ScrollListener;
import com.lanrerex.app.customui.SmoothScroller;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.app.CM_Form;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.util.DateUtil;
import com.lanrerex.auth.DateTime;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.StringUtil;
import com.lanrerex.response.ParsedResponse;
import com.dallenia.analytics.AnalyticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The implemented interfaces are how outside parts call back into this form: touches, seek bar,
 * scroller, player, ads, social posts and manager events. Listeners are registered in onStart and
 * onResume and removed in onStop and onPause, so callbacks only arrive while the form is started
 * or resumed.
 */
public final class CM_VnotePlaybackForm extends CM_Form implements GestureDetector.OnGestureListener,
    View.OnClickListener, View.OnCreateContextMenuListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
    AdListener2, ScrollListener, CompletionListener, SocialEventListener, VnotePlayerListener,
    ActivityEventListener, VnotesUris, ActivityStateListener, MessageFilter {
    public static boolean sPlaybackVisible = false;
    /**
     * Set in onCreate and cleared in onDestroy, but only when the activity is finishing;
     * getInstance returns it, so it is null before the first onCreate.
     */
    private static CM_VnotePlaybackForm sInstance = null;
    static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * "what" codes for messages posted to handler; cancelPendingMessages removes all eight of
     * these kinds at once.
     */
    static final int MSG_RESETLOCALVIEWS = 1;
    static final int MSG_PLAYBACK_RESET = 3;
    static final int MSG_SCROLL_START = 4;
    static final int MSG_LONGPRESS = 6;
    static final int MSG_REFRESH_TWEET = 7;
    static final int MSG_TWITTER_ERROR = 8;
    static final int MSG_TIMEOUT_TWIITER = 9;
    static final int MSG_REFRESH_FB_UPDATE = 10;
    /**
     * Delay before the post-swipe scroll check; loadPlaybackIds waits four times this, 200 ms,
     * before posting MSG_PLAYBACK_RESET.
     */
    private static final int SWIPE_TIME_DELAY_MS = 50;

    /**
     * Captured from the sender text when dialog 29 is first built; used as the phone extra in the
     * contact edit started for request code 14, and formatted into dialog 21.
     */
    String phoneNumber;
    /**
     * Read only by dialog 21, which compares the first entry with "tel:" to decide which dialog to
     * build.
     */
    String[] contactUris;
    /**
     * Comes from the intent extras or the saved state; startPlayback consumes it once to start the
     * player at once, and onPause skips marking the note read while it is set.
     */
    private boolean autoPlay;
    private Button callButton;
    private Button replyButton;
    private Button shareButton;
    private Button deleteButton;
    private ImageButton freeTrialButton;
    private ImageButton premiumButton;
    private ImageView backButton;
    private View divider1;
    private View divider2;
    /*
     * picker will send "playAllNew" flag in the intent when opening vnotes.
     * if it==true, then this form is responsible to play a list of new vnotes starting
     * from 1st message in Inbox, or until this form is terminated.
     */
    private boolean playAllNew;
    /**
     * These four thresholds, in pixels and pixels per second, are set only by computeLayoutMetrics
     * and depend on orientation and screen density.
     */
    private int minSwipeDistance;
    private int minFlingDistance;
    private int minFlingVelocity;
    /**
     * When true, the next path that settles the strip back in place starts the player and clears
     * the flag; moves that do scroll clear it without starting anything.
     */
    private boolean playbackPending;
    private float touchDownX;
    private float touchDownY;
    /**
     * Touch state shared by onTouch and handleTouch: 3 means a touch may still become a swipe, 1
     * means vertical transcript scrolling, 2 means a seek-bar drag, 0 means idle. Value 4 is only
     * tested; where it is set, the action mode is left open and the mode survives ACTION_UP.
     */
    int touchMode;
    private int verticalSlopMin;
    private int verticalSlop;
    /**
     * Set by populateScrollView and cleared by loadPlaybackIds; while set, each onDone posts
     * MSG_RESETLOCALVIEWS after 500 ms.
     */
    boolean scheduleUpdate;
    /**
     * Set by populateScrollView so that the next onDone jumps the strip to scrollX; scrollBackTo
     * clears it.
     */
    private boolean needsScrollBack;
    /**
     * True only after onCreate has bound and shown the first note; startPlayback clears it.
     */
    boolean playbackReady;
    private SmoothScroller scrollController;
    /**
     * When set, the strip holds one unit, there are no neighbour ids, and swipes and flings are
     * ignored.
     */
    private boolean singleView;
    private DialogQueueManager menuHelper;
    private RelativeLayout adContainer;
    private AdBanner adView;
    /**
     * Directory of the current note; it selects dialogs, menu items, ads, the play path and the
     * send guard. Directory 1 is the only one whose send is suspended.
     */
    int dirId;
    private boolean useFilter;
    private GestureDetector gestureDetector;
    private TextView headerText;
    private boolean transcriptionEnabled;
    CM_HorizontalScrollView scrollView;
    private CM_LinearLayout scrollContainer;
    /**
     * Time format from VnoteManager used by refreshDateLabels; onResume reloads it and redraws the
     * dates when it changed.
     */
    private int playerSetting;
    /**
     * Horizontal scroll offset at which the current view sits centred, equal to (childPos + 1) *
     * viewWidth - viewMargin; swipes compare the live offset with this value.
     */
    private int scrollX;
    /**
     * Current position counted from the end of the list: numMessages - childPos - 1. It is 0 when
     * the current note is the last unit.
     */
    private int listPos;
    /**
     * Index of the current note among the content children of scrollContainer, not counting the
     * front spacer.
     */
    private int childPos;
    /**
     * One-based index shown in the "N of M" header.
     */
    private int displayIndex;
    private int screenWidth;
    private int viewWidth;
    private int viewMargin;
    /**
     * The presenter and child views of the current note, cached by bindPlaybackView and read by
     * the touch, seek and menu code; they change on every bind of the current view.
     */
    VnotePlaybackPresenter currentInfo;
    VnotePlaybackLayout currentLayout;
    ScrollView scrollViewV;
    TextView transcriptText;
    RelativeLayout leftContainer;
    RelativeLayout rightContainer;
    SeekBar seekBar;
    /**
     * 1 for a status post through postStatus and 2 for postToFacebook; it picks the message of
     * progress dialog 19.
     */
    protected int dialogType;
    /**
     * Starts as ORIENTATION_UNDEFINED so that the first applyOrientation always inflates the
     * layout.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private VnotePlayer playbackController = null;
    /**
     * Current note id; 0 means none, and onCreate only goes on when it is above 0.
     */
    int vnoteId = 0;
    /**
     * -1 means there is no note on that side; they are set by loadPlaybackIds and are the targets
     * of swipes.
     */
    private int nextId = -1;
    private int prevId = -1;
    /**
     * Copied from the current presenter by bindPlaybackView, then applied to the bottom buttons or
     * the options menu.
     */
    private boolean callEnabled = true;
    private boolean replyEnabled = true;
    private boolean shareEnabled = true;
    private boolean deleteEnabled = true;
    /**
     * Result of the last suspendOrResumeSend; updateFormForId and startPlayback refuse to go on
     * while it is false.
     */
    private boolean sendStateOk = false;
    private BluetoothPopup bluetoothPopup = null;
    /**
     * -1 until populateScrollView counts the list; scroll-done code lowers it when a note leaves
     * the list.
     */
    private int numMessages = -1;
    /**
     * Set by onReplyClicked when more than one recipient remains; it picks the title of dialog 17
     * and the reply-all branch of onSendMessageRequested.
     */
    boolean replyAll = false;
    boolean sharePending = false;
    // left, current and right playback views
    private ArrayList playbackViews = new ArrayList<>(3);
    /**
     * 0 shows no plan button, 1 the free-trial button, 2 the subscribe button; derived from the
     * menu flag in updateSubscriptionState.
     */
    private int subscriptionState = 0;
    protected ProgressDialog progressDialog = null;
    /**
     * Both are filled from AnalyticsManager.getSessionId when an ad is requested and sent with
     * every later ad event.
     */
    private Long adRequestId = Long.valueOf(0L);
    /**
     * userLeft is set by onUserLeaveHint and screenOff is sampled in onPause; both feed the reason
     * sent with pause and resume analytics.
     */
    private boolean userLeft = false;
    private boolean screenOff = false;
    protected Long adRequestTime = Long.valueOf(0L);
    private boolean resumed = false;
    ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardChangeListener(this);
    private OnLinkClickListener linkListener = new PlaybackLinkListener(this);
    ActionMode actionMode = null;
    /**
     * Receives the MSG_ codes above; every delayed step of this form goes through it, which is why
     * cancelPendingMessages must run on pause, rotation and destroy.
     */
    Handler handler = new PlaybackMessageHandler(this);

    private void scheduleScrollCheck() {
        // before dispatching next swipe to scroll view, normalize its position
        handler.removeMessages(MSG_SCROLL_START);
        Message msg = Message.obtain();
        msg.what = MSG_SCROLL_START;
        msg.arg1 = 1;
        handler.sendMessageDelayed(msg, SWIPE_TIME_DELAY_MS);
    }

    /**
     * Only the button for the current plan state is shown and enabled; state 2 also shows
     * divider2, any other state hides and disables it, and state 1 leaves the divider as it is.
     */
    private void updateNavButtons() {
        if (subscriptionState == 1) {
            freeTrialButton.setEnabled(true);
            premiumButton.setEnabled(false);
            freeTrialButton.setVisibility(View.VISIBLE);
            premiumButton.setVisibility(View.GONE);
        } else if (subscriptionState == 2) {
            freeTrialButton.setEnabled(false);
            premiumButton.setEnabled(true);
            divider2.setVisibility(View.VISIBLE);
            freeTrialButton.setVisibility(View.GONE);
            premiumButton.setVisibility(View.VISIBLE);
        } else {
            freeTrialButton.setEnabled(false);
            premiumButton.setEnabled(false);
            divider2.setEnabled(false);
            divider2.setVisibility(View.GONE);
            freeTrialButton.setVisibility(View.GONE);
            premiumButton.setVisibility(View.GONE);
        }
    }

    /**
     * On ICS and later the title buttons live in the action bar's custom view and only the one
     * matching subscriptionState gets a listener; on older versions both buttons go to onClick,
     * which dispatches by view id.
     */
    private void bindActionBarButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View view = getActionBar().getCustomView();
            view.findViewById(R.id.BackPressButton).setOnClickListener(new BackPressClickListener(this));
            if (subscriptionState == 1) {
                freeTrialButton.setOnClickListener(new FreeTrialClickListener(this));
            } else if (subscriptionState == 2) {
                premiumButton.setOnClickListener(new PremiumClickListener(this));
            }
        } else {
            freeTrialButton.setOnClickListener(this);
            premiumButton.setOnClickListener(this);
        }
    }

    /**
     * Redraws the date label of each of the three views from the note's first stored timestamp.
     * The timestamp is in seconds, so it is multiplied by 1000 before formatting: 1,700,000,000
     * becomes 1,700,000,000,000 ms. The time part uses playerSetting and the day part is relative.
     */
    private void refreshDateLabels() {
        String sSentTime = new String();
        String sSentDate = new String();
        if (playbackViews != null) {
            for (int i = 0; i < playbackViews.size(); i++) {
                try {
                    VnotePlaybackLayout layout = (VnotePlaybackLayout) playbackViews.get(i);
                    VnotePlaybackPresenter plInfo = (VnotePlaybackPresenter) layout.getTag();
                    if (plInfo != null) {
                        int vnoteID = plInfo.getVnoteId();
                        long time = VnoteUtils.loadVnoteDetails(this, dirId, vnoteID).getTimestamps()[0];
                        sSentTime = DateUtil.formatDate(time * 1000L, playerSetting);
                        sSentDate = DateTime.formatRelativeDay(time * 1000L, 1);
                        layout = (VnotePlaybackLayout) playbackViews.get(i);
                        if (layout.dateText != null) {
                            layout.dateText.setText(sSentDate + " " + sSentTime);
                        }
                    }
                } catch (Exception e) {
                    // View could have been removed, ignore exceptions...
                }
            }
        }
    }

    private void onReplyClicked() {
        // Nothing happens during a voice call. The reply list is the note's numbers minus the
        // display name, unless that name equals the user's own number.
        if (!VnoteManager.isUserInVoiceCall()) {
            final Vector contactsList = currentInfo.getNumbers();
            String vnoteNumb = currentInfo.getDisplayName();
            String myNumber = VnoteUtils.getVoicemailNumber();
            // A ten-digit own number gets the "+1" prefix so that it compares equal to a
            // twelve-character display name in that form.
            if (myNumber.length() == 10) {
                myNumber = "+1" + myNumber;
            }
            if (!myNumber.equals(vnoteNumb)) {
                contactsList.remove(vnoteNumb);
            }
            // More than one remaining recipient makes dialog 17 a reply-all dialog; replyAll is
            // read again when the choice is sent.
            replyAll = contactsList.size() > 1;
            showDialog(17);
        }
    }

    /**
     * Directories 3, 5 and 6 call the sender, directory 1 calls the first number of the note; any
     * other directory leaves the number empty, which fails isGlobalPhoneNumber, so no call is
     * made.
     */
    private void onCallClicked() {
        String callPhoneNumber = "";
        if (dirId == 3 || dirId == 5 || dirId == 6) {
            callPhoneNumber = currentInfo.getSenderAddress();
        } else if (dirId == 1) {
            final Vector contactsList = currentInfo.getNumbers();
            callPhoneNumber = (String) contactsList.get(0);
        }
        if (PhoneNumberUtils.isGlobalPhoneNumber(callPhoneNumber)) {
            // Playback is paused before the call starts so audio does not keep playing under it.
            playbackController.pausePlayer2(true, true);
            VnoteUtils.launchVoiceCall(callPhoneNumber, CM_VnotePlaybackForm.this);
        }
    }

    /**
     * Picks the confirmation path by directory. In directory 1 a note whose cc equals a fixed
     * address cannot be deleted and dialog 14 explains this. Directory 3 asks through dialog 28 in
     * delete mode 2, warns through dialog 22 when directory 6 already holds 150 notes, and
     * otherwise deletes at once. Directories 5 and 6 confirm a permanent delete through dialog 20;
     * all others confirm through dialog 5.
     */
    private void onDeleteClicked() {
        if (dirId == 1) {
            String address = currentInfo.getCcNumbers();
            if (address != null && address.equalsIgnoreCase("activate@vvm.example")) {
                showDialog(14);
                return;
            }
        }
        if (dirId == 3) {
            if (VnoteManager.getInstance().getDeleteMode() == 2) {
                showDialog(28);
            } else if (VnoteUtils.countVnotesInDir(this, 6) >= 150) {
                showDialog(22);
            } else if (dirId == 3) {
                performDelete();
            }
        } else if (dirId != 5 && dirId != 6) {
            showDialog(5);
        } else {
            showDialog(20);
        }
    }

    final void onFreeTrialClicked() {
        if (!VnoteManager.isUserInVoiceCall()) {
            Logger.logInfo(6, "subscribe to free trial");
            showDialog(103);
        }
    }

    final void copyTranscription() {
        if (transcriptText != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Styled Text", transcriptText.getText());
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard =
                    (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(transcriptText.getText());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip()) {
                        showBluetoothPopup(getString(R.string.toast_title_copy_transcription_text),
                            getString(R.string.toast_message_copy_transcription_text));
                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else {
                    if (((android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).hasText()) {
                        showBluetoothPopup(getString(R.string.toast_title_copy_transcription_text),
                            getString(R.string.toast_message_copy_transcription_text));
                    }
                }
            }
        }
    }

    /**
     * ClipboardChangeListener's callback while the transcript selection mode is open: the copy
     * is confirmed and the mode ends.
     */
    final void notifyCopied() {
        if (((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip()) {
            showBluetoothPopup(getString(R.string.toast_title_copy_transcription_text),
                getString(R.string.toast_message_copy_transcription_text));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Number of notes in the strip's list: the inbox count when filtered, 1 in single view,
     * otherwise the count of the directory.
     */
    private int getNumMessages() {
        if (useFilter) {
            return VnoteUtils.getInboxCount(this, dirId);
        } else if (singleView) {
            return 1;
        } else {
            return VnoteUtils.countVnotesInDir(this, dirId);
        }
    }

    /**
     * Runs only with the VTT_POC build flag and outside directory 1. The plan state and menu are
     * refreshed first, so the presenters redraw against the new state; left and right views are
     * skipped when findPlaybackView finds none.
     */
    final void refreshPlaybackViews() {
        if (BuildFlags.FEATURE_VTT_POC && (playbackViews != null) && (dirId != 1)) {
            updateSubscriptionState();
            refreshMenuState();
            VnotePlaybackLayout leftView = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT);
            VnotePlaybackPresenter leftInfo;
            if (leftView != null) {
                leftInfo = (VnotePlaybackPresenter) leftView.getTag();
                if (leftInfo != null) {
                    leftInfo.refreshView();
                }
            }
            VnotePlaybackLayout rightView = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT);
            VnotePlaybackPresenter rightInfo;
            if (rightView != null) {
                rightInfo = (VnotePlaybackPresenter) rightView.getTag();
                if (rightInfo != null) {
                    rightInfo.refreshView();
                }
            }
            if (currentInfo != null) {
                currentInfo.refreshView();
            }
        }
    }

    // remove unwanted messages
    private void cancelPendingMessages() {
        // Called from onPause, onConfigurationChanged and onDestroy so that no delayed step
        // reaches views that are about to change or vanish; the dialog manager's own timeouts go
        // with them.
        if (handler != null) {
            handler.removeMessages(MSG_RESETLOCALVIEWS);
            handler.removeMessages(MSG_PLAYBACK_RESET);
            handler.removeMessages(MSG_SCROLL_START);
            handler.removeMessages(MSG_LONGPRESS);
            handler.removeMessages(MSG_REFRESH_TWEET);
            handler.removeMessages(MSG_TWITTER_ERROR);
            handler.removeMessages(MSG_TIMEOUT_TWIITER);
            handler.removeMessages(MSG_REFRESH_FB_UPDATE);
            VnoteDialogManager.getInstance().cancelTimeouts();
        }
    }

    /**
     * Drops the 60 s post timeout before dismissing, so the timeout cannot fire for a post that
     * has already ended.
     */
    final void dismissProgressDialogs() {
        if (handler != null && handler.hasMessages(MSG_TIMEOUT_TWIITER)) {
            handler.removeMessages(MSG_TIMEOUT_TWIITER);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null when no note is bound, and dialog 27 is then not built. The target list depends
     * on two presenter flags: hasContent and hasTextOnly together give the mixed list, hasTextOnly
     * alone gives the audio list, anything else the text list.
     */
    private ShareActivityAdapter buildShareChooser() {
        List<ResolveEntry> apps;
        ShareActivityAdapter shareAdapter = null;
        if (currentInfo != null) {
            boolean isTranscriptionAvailable = currentInfo.hasContent();
            boolean isAudioAvailable = currentInfo.hasTextOnly();
            boolean isUnreadVnote = !currentInfo.isTranscribed();
            if (isTranscriptionAvailable && isAudioAvailable) {
                apps = VnoteUtils.getShareTargetsMixed(getApplicationContext());
            } else if (isAudioAvailable) {
                apps = VnoteUtils.getShareTargetsAudio(getApplicationContext());
            } else {
                apps = VnoteUtils.getShareTargetsText(getApplicationContext());
            }
            // For a note whose isTranscribed flag is false, the first entry whose package is this
            // app is taken out of the list; at most one entry is removed.
            if (apps.size() > 0 && isUnreadVnote) {
                // remove this application from the list
                int indexToRemove = -1;
                for (int i = 0; i < apps.size(); i++) {
                    ResolveEntry app = apps.get(i);
                    if (app.resolveInfo.activityInfo.packageName.equals(this.getPackageName())) {
                        indexToRemove = i;
                        break;
                    }
                }
                if (indexToRemove != -1) {
                    apps.remove(indexToRemove);
                }
            }
            Object[] appsArray = apps.toArray();
            shareAdapter = new ShareActivityAdapter(CM_VnotePlaybackForm.this, appsArray);
        }
        return shareAdapter;
    }

    /**
     * Ads appear only in directory 3 and only when Config.adsEnabled is set; with ads off, hideAd
     * runs instead. An ad view attached to some other container is destroyed and replaced before
     * it is used.
     */
    final void loadAd() {
        if (Config.adsEnabled) {
            if (dirId == 3) {
                adContainer = (RelativeLayout) findViewById(R.id.adContainer);
                adContainer.setVisibility(View.VISIBLE);
                // The container persists across resumes. The ad view is created when none is
                // attached to this container, and is only resumed after that.
                if (adView != null && ((View) adView).getParent() != adContainer) {
                    adView.destroy();
                    adView = null;
                }
                if (adView == null) {
                    adView = AdTracker.getAdView(CM_VnotePlaybackForm.this);
                    adContainer.addView((View) adView);
                } else {
                    adView.resume();
                }
                // In landscape the container and ad view are hidden, but the request below is
                // still sent.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    adContainer.setVisibility(View.GONE);
                    adView.setVisibility(View.GONE);
                }
                // Before ICS the ad sits above the bottom button section and the strip between the
                // title header and the ad; from ICS on, the ad is pinned to the bottom and the
                // strip sits above it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottomButtonSection);
                    adContainer.setLayoutParams(layoutParams);

                    layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.adContainer);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.playbackTitle_header);
                    scrollView.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    adContainer.setLayoutParams(layoutParams);

                    layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ABOVE, R.id.adContainer);
                    scrollView.setLayoutParams(layoutParams);
                }
                // The last known location, when there is one, is attached to the request; the
                // listener is set after loadAd.
                LocationListener ad = AdTracker.createAdRequest();
                Location loc = VnoteUtils.getLastLocation();
                if (loc != null) {
                    ad.CM_SetLocation(loc);
                }
                adView.loadAd(ad);
                adView.setAdListener(this);

                FeatureFlags.getInstance();
                // Feature 1 enables ad analytics: an "ad-request" event is recorded, and both id
                // fields get the same session id.
                if (FeatureFlags.isFeatureEnabled(1)) {
                    adRequestId = AnalyticsManager.getSessionId();
                    adRequestTime = AnalyticsManager.getSessionId();
                    AdTracker.trackAdEvent("ad-request", adRequestId, adRequestTime, "load",
                        VnoteUtils.getAdTarget());
                }
            }
        } else {
            hideAd();
        }
    }

    /**
     * Feature flag 2 decides whether an ad is loaded or any current ad is removed.
     */
    private void checkAdFeature() {
        FeatureFlags.getInstance();
        if (FeatureFlags.isFeatureEnabled(2)) {
            loadAd();
        } else {
            hideAd();
        }
    }

    /**
     * Hides the ad, destroys the ad view and drops the reference to it.
     */
    final void hideAd() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.destroy();
            if (adContainer != null) {
                adContainer.removeView((View) adView);
            }
            adView = null;
        }
    }

    /**
     * Static bridge that lets helper classes look up one of the three playback views.
     */
    static VnotePlaybackLayout findPlaybackViewFor(CM_VnotePlaybackForm form, PlaybackViewPosition which) {
        return form.findPlaybackView(which);
    }

    /**
     * Maps a slot to a target list position: current is childPos, right childPos + 1, left
     * childPos - 1. Null comes back when that index is negative, when fewer than three views
     * exist, or when the index is past the content children, which is the child count minus the
     * two spacers. With childPos 0 the left slot is -1 and null; with five content children and
     * childPos 4 the right slot is 5 and null.
     */
    private VnotePlaybackLayout findPlaybackView(PlaybackViewPosition which) {
        int idx;
        if (which == PlaybackViewPosition.PLAYBACKVIEW_CURRENT) {
            idx = childPos;
        } else if (which == PlaybackViewPosition.PLAYBACKVIEW_RIGHT) {
            idx = childPos + 1;
        } else if (which == PlaybackViewPosition.PLAYBACKVIEW_LEFT) {
            idx = childPos - 1;
        } else {
            idx = -1;
        }

        if (idx < 0 || playbackViews.size() < 3 || idx >= scrollContainer.getChildCount() - 2) {
            return null;
        }

        VnotePlaybackLayout layout;
        // The view is found by the list position stored in its presenter, not by its place in
        // playbackViews, because swaps reorder only the container.
        for (int i = 0; i < 3; i++) {
            layout = (VnotePlaybackLayout) playbackViews.get(i);
            if (layout != null && ((VnotePlaybackPresenter) layout.getTag()).getListPosition() == idx) {
                return layout;
            }
        }
        return null;
    }

    /**
     * The current view loses focus while the strip moves. The direction passed here, 1 for
     * previous and 2 for next, comes back to onScrollDone together with loadMore.
     */
    private void startSmoothScroll(int x, int moveDir, boolean loadMore) {
        setViewAllFocusable(PlaybackViewPosition.PLAYBACKVIEW_CURRENT, false);
        scrollController.startScroll(x, moveDir, loadMore);
    }

    /**
     * Runs when an app is picked in share dialog 27; removing the dialog makes the next share
     * build a fresh list. Audio is copied to a temporary file only for another app, and a failed
     * copy shows dialog 126 and stops; in directory 5 copyAudio is false. Clock.now is in seconds,
     * so it is scaled to milliseconds for the date.
     */
    static void onSharePlayback(CM_VnotePlaybackForm instance, ResolveEntry app) {
        instance.removeDialog(27);
        if (app != null) {
            boolean copyAudio = true;
            final String packageName = app.resolveInfo.activityInfo.packageName;
            if (instance.dirId == 5) {
                copyAudio = false;
            }
            Uri audioContentUri;
            // only copy audio if the user selected another application
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(instance.getPackageName())) {
                audioContentUri = VnoteUtils.copyVnoteFileToTemp(instance.currentInfo.getTextPath(), copyAudio);
                if (audioContentUri == null) {
                    instance.showDialog(126);
                    Logger.logError(6, "File copy to SD card failed");
                    return;
                }
                audioContentUri = VnoteUtils.setMediaDuration(audioContentUri, instance.currentInfo.getDuration());
            } else {
                audioContentUri = null;
            }

            String date = DateUtil.formatDateSeparated(Clock.now() * 1000L, "");

            // One specific package name is handled by postToFacebook instead of an explicit
            // ACTION_SEND intent.
            if (packageName.equals("com.facebook.katana")) {
                instance.postToFacebook();
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(app.resolveInfo.activityInfo.packageName, app.resolveInfo.activityInfo.name);
                intent.putExtra("filename", instance.currentInfo.getTextPath());
                intent.putExtra("sender", instance.currentInfo.getSenderName());
                intent.putExtra("date", date);
                intent.putExtra("vnotedir", instance.dirId);
                intent.putExtra("vnoteid", instance.vnoteId);
                intent.putExtra("recduration", instance.currentInfo.getDuration());
                intent.putExtra("vnote_operation", 101);
                // Bit 1 of the entry's priority attaches the audio as audio/amr, bit 2 adds the
                // transcript as text, and text/plain is used only when bit 1 is clear. Priority 3
                // gives both extras with type audio/amr; priority 2 gives text only.
                if (((app.priority & 1) > 0) && (audioContentUri != null)) {
                    intent.setType("audio/amr");
                    intent.putExtra(Intent.EXTRA_STREAM, audioContentUri);
                }
                if (((app.priority & 2) > 0) && (instance.transcriptText != null)) {
                    intent.putExtra(Intent.EXTRA_TEXT, instance.transcriptText.getText().toString());
                    if ((app.priority & 1) == 0) {
                        intent.setType("text/plain");
                    }
                }
                instance.startActivity(intent);
            }
        } else {
            Logger.logError(6, "something went wrong while sharing");
        }
    }

    /**
     * Does nothing when the slot has no view or its view has no presenter.
     */
    private void setViewAllFocusable(PlaybackViewPosition which, boolean focusable) {
        final VnotePlaybackLayout layout = findPlaybackView(which);
        if (layout != null) {
            VnotePlaybackPresenter vpInfo = (VnotePlaybackPresenter) layout.getTag();
            if (vpInfo != null) {
                vpInfo.setAllFocusable(focusable);
            }
        }
    }

    /**
     * Uses the shared popup from VnoteManager. On ICS and later it appears at its default place;
     * before ICS it is anchored at the height of the bottom button section.
     */
    private void showBluetoothPopup(String title, String message) {
        BluetoothPopup popup = this.bluetoothPopup;
        getApplicationContext();
        popup.setContent(title, message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.bluetoothPopup.showAtDefault();
        } else {
            final int anchor = findViewById(R.id.bottomButtonSection).getHeight();
            this.bluetoothPopup.showAt(anchor);
        }
    }

    /**
     * Binds the current view at the given position in milliseconds. The presenter's isTranscribed
     * flag serves as the read marker here: state 2 means not yet set, so only that case marks the
     * note read.
     */
    private boolean playCurrentAt(int vnoteId, int millisec) {
        if (!bindPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_CURRENT, vnoteId, millisec)) {
            return false;
        }
        // mark message read
        final int currentState = currentInfo.isTranscribed() ? 3 : 2;
        if (currentState == 2 || currentState == 3) {
            final boolean isUnread = (currentState == 2);
            if (isUnread) {
                markCurrentRead();
            }
        }
        return true;
    }

    /**
     * Handles touches on the horizontal strip. Returning false lets the scroll view do its own
     * scrolling; returning true consumes the event.
     */
    private boolean handleTouch(MotionEvent currentEvent) {
        final int action = currentEvent.getAction() & MotionEvent.ACTION_MASK;
        float x = currentEvent.getX();
        float y = currentEvent.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = x;
            touchDownY = y;
            // Every new touch begins as a possible swipe.
            touchMode = 3;
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // On release, the gesture detector gets the first chance to see a fling; only without
            // a fling is the finger or scroll travel measured against the swipe threshold.
            if (touchMode == 3) {
                boolean gotFling;
                try {
                    gotFling = gestureDetector.onTouchEvent(currentEvent);
                } catch (Exception e) {
                    Logger.logInfo(6, e.getMessage());
                    gotFling = false;
                }
                if (!gotFling) {
                    // A cancel has no meaningful end point, so only the scroll travel counts then.
                    final float xDiff = (action == MotionEvent.ACTION_UP) ? (x - touchDownX) : 0.0F;
                    if (!scrollView.isScrolling()) {
                        final int scrollPos = scrollView.getScrollX();
                        boolean playback;
                        if (!singleView) {
                            int minSwipe = minSwipeDistance;
                            // In player state 2 half the distance is enough. With viewWidth 994 in
                            // portrait, minSwipe 497 becomes 248, so a scroll from 3933 to 4200
                            // (267 px) moves to the next note.
                            if (playbackController.getState() == 2) {
                                minSwipe = minSwipeDistance / 2;
                            }
                            if (scrollX - scrollPos > minSwipe || xDiff > minSwipe) {
                                // swiping to previous
                                swipeToPrevious();
                                playback = false;
                            } else if (scrollPos - scrollX > minSwipe || -xDiff > minSwipe) {
                                // swiping to next
                                swipeToNext();
                                playback = false;
                            } else {
                                playback = true;
                            }
                        } else {
                            playback = true;
                        }
                        // No swipe happened: the strip is settled back in place and any pending
                        // playback resumes.
                        if (playback) {
                            scheduleScrollCheck();
                            if (playbackPending) {
                                playbackPending = false;
                                playbackController.startPlayer2();
                            }
                        }
                    }
                }
                return true;
            }
            // A seek-bar drag ends here. The summed left offsets turn the strip x into seek-bar x,
            // for example 300 - (20 + 40 + 10) = 230, and the copied event carries the release to
            // the bar.
            if (touchMode == 2 && currentLayout != null) {
                final float pos = x - (leftContainer.getLeft() + rightContainer.getLeft() + seekBar.getLeft());
                MotionEvent relativeEvent = MotionEvent.obtain(currentEvent);
                relativeEvent.setLocation(pos, y - leftContainer.getTop());
                try {
                    seekBar.onTouchEvent(relativeEvent);
                } catch (Exception e) {
                    Logger.logInfo(6, e.getMessage());
                }
            }
            // Mode 4 survives the release; every other mode returns to idle.
            if (touchMode != 4) {
                touchMode = 0;
            }
            return true;
        }

        case MotionEvent.ACTION_MOVE: {
            // In vertical mode, moves go to the transcript scroll view, shifted into its own
            // coordinates.
            if (touchMode == 1) {
                try {
                    MotionEvent relativeEvent = MotionEvent.obtain(currentEvent);
                    relativeEvent.offsetLocation(0.0F, -(scrollViewV.getTop()));
                    scrollViewV.onTouchEvent(relativeEvent);
                } catch (Exception e) {
                    Logger.logInfo(6, e.getMessage());
                }
                return true;
            }
            if (touchMode != 3) {
                // During a seek-bar drag only moves inside the bar's width and below the top of
                // the player area are forwarded; every non-swipe mode consumes the move.
                if (touchMode == 2) {
                    if (currentLayout != null) {
                        final float pos = x - (leftContainer.getLeft() + rightContainer.getLeft() + seekBar.getLeft());
                        int width = seekBar.getRight() - seekBar.getLeft();
                        if ((leftContainer.getVisibility() == View.VISIBLE) && (y >= leftContainer.getTop())
                            && (pos >= 0.0F) && (pos < width)) {
                            MotionEvent relativeEvent = MotionEvent.obtain(currentEvent);
                            relativeEvent.setLocation(pos, y - leftContainer.getTop());
                            try {
                                seekBar.onTouchEvent(relativeEvent);
                            } catch (Exception e) {
                                Logger.logInfo(6, e.getMessage());
                            }
                        }
                    }
                    return true;
                }
                return true;
            }
            final int scrollPos = scrollView.getScrollX();
            boolean gotFling2;
            try {
                gotFling2 = gestureDetector.onTouchEvent(currentEvent);
            } catch (Exception e) {
                Logger.logInfo(6, e.getMessage());
                gotFling2 = false;
            }
            if (gotFling2) {
                touchMode = 0;
                return true;
            }
            // A drag past the full minimum distance switches notes while the finger is still down;
            // resetting touchMode to 0 keeps the later ACTION_UP from switching again.
            if (scrollX - scrollPos > minSwipeDistance) {
                // swiping to previous
                swipeToPrevious();
                touchMode = 0;
                return true;
            }
            if (scrollPos - scrollX > minSwipeDistance) {
                // swiping to next
                swipeToNext();
                touchMode = 0;
                return true;
            }
            break;
        }
        default:
            break;
        }
        return false;
    }

    /**
     * Binds one slot to a note and reports success. Ids of 0 or less fail at once, so a missing
     * neighbour (-1) leaves that slot untouched. The note is reloaded only when the presenter
     * holds a different id, so a view already moved into place by a swap keeps its data.
     */
    private boolean bindPlaybackView(PlaybackViewPosition which, int vnoteId, int millisec) {
        if (vnoteId <= 0) {
            return false;
        }
        VnotePlaybackLayout layout;
        VnotePlaybackPresenter info = null;
        if (which == PlaybackViewPosition.PLAYBACKVIEW_LEFT) {
            layout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT);
            if (layout == null) {
                Logger.logError(6, "No left playback view was found...");
                return false;
            }
            layout.inflateMainViews();
            info = (VnotePlaybackPresenter) layout.getTag();
        } else if (which == PlaybackViewPosition.PLAYBACKVIEW_CURRENT) {
            layout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_CURRENT);
            if (layout == null) {
                Logger.logError(6, "No current playback view was found...");
                return false;
            }
            layout.inflateMainViews();
            info = (VnotePlaybackPresenter) layout.getTag();
        } else if (which == PlaybackViewPosition.PLAYBACKVIEW_RIGHT) {
            layout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT);
            if (layout == null) {
                Logger.logError(6, "No right playback view was found...");
                return false;
            }
            layout.inflateMainViews();
            info = (VnotePlaybackPresenter) layout.getTag();
        } else {
            layout = null;
        }
        if (info == null) {
            Logger.logError(6, "No PlaybackViewInfo was found...");
            return false;
        }
        if (vnoteId != info.getVnoteId()) {
            if (!info.loadPlayback(vnoteId)) {
                Logger.logError(6, "No PlaybackViewInfo was found...");
                return false;
            }
            info.setVnoteId(vnoteId);
            info.refreshView();
            info.initProgressMax();
        }

        // Binding the current slot also replaces every cached current-view field used by touch and
        // seek handling, and the button flags.
        if (which == PlaybackViewPosition.PLAYBACKVIEW_CURRENT) {
            if (layout == null) {
                Logger.logError(6, "resetLocalViews received a null view");
            }
            currentLayout = layout;
            scrollViewV = layout.scrollView;
            transcriptText = layout.transcriptedText;
            leftContainer = layout.audioPlayerLayout;
            rightContainer = layout.progressbarLayout;
            seekBar = layout.seekBar;
            if (info == null) {
                Logger.logError(6, "resetLocalInfo received a null info");
            }
            currentInfo = info;
            callEnabled = info.callEnabled;
            replyEnabled = info.replyEnabled;
            shareEnabled = info.forwardEnabled;
            deleteEnabled = info.deleteEnabled;
            info.updateProgress(millisec);
            info.setButtonsVisible(playbackController.isEarpieceOn(), true);

            // update index labels
            if (numMessages <= 0) {
                Logger.logError(6, "invalid mNumMessages=" + numMessages);
                finish();
                return false;
            }
            // In play-all-new mode the index comes from the note's place in the list; otherwise
            // from the view's list position, so position 2 of 7 shows "3 of 7".
            if (playAllNew) {
                displayIndex = getPlaybackPosition(vnoteId) + 1;
            } else {
                displayIndex = info.getListPosition() + 1;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (getActionBar().getCustomView() != null)) {
                headerText = (TextView) getActionBar().getCustomView().findViewById(R.id.playback_action_header);
            }
            if (singleView) {
                if (headerText != null) {
                    headerText.setText(getString(R.string.title_vnotes_playback_form));
                }
            } else if (headerText != null) {
                headerText.setText(getString(R.string.title_vnotes_playback_form) + " " + displayIndex + " "
                    + getString(R.string.of) + " " + numMessages);
            }
            refreshMenuState();
        } else {
            info.updateProgress(millisec);
            info.setButtonsVisible(playbackController.isEarpieceOn(), false);
        }
        return true;
    }

    /**
     * Only directory 1 calls the service; every other directory returns true. The result is also
     * kept in sendStateOk for updateFormForId and startPlayback.
     */
    private boolean suspendOrResumeSend(boolean suspendSend, int msgId) {
        IntHolder error = new IntHolder();
        sendStateOk = true;
        if (dirId == 1) {
            if (suspendSend) {
                Logger.logDebug(6, "VnoteSuspendSend " + msgId);
                VnotesService.getInstance();
                VnotesService.suspendSend(msgId, dirId, error);
                if (error.value != 0) { // guard fail
                    Logger.logError(6, "VnoteSuspendSend " + msgId + "failed with error:" + error.value);
                    sendStateOk = false;
                }
            } else {
                Logger.logDebug(6, "VnoteResumeSend " + msgId);
                VnotesService.getInstance();
                VnotesService.resumeSend(msgId, dirId);
                if (error.value != 0) { // guard fail
                    Logger.logError(6, "VnoteResumeSend " + msgId + "failed with error:" + error.value);
                    sendStateOk = false;
                }
            }
        }
        return sendStateOk;
    }

    /**
     * Swaps two content views inside scrollContainer; indices are content indices, and one is
     * added for the front spacer. Both views are removed and the lower index is added back first,
     * so the second insert lands at the right place: swapping 1 and 4 re-adds the old view 4 at
     * child 2 and then the old view 1 at child 5. Out-of-range or equal indices do nothing.
     */
    private void swapPlaybackViews(int iLeft, int iRight) {
        // minus two spacer views
        final int numCurrentViews = scrollContainer.getChildCount() - 2;
        if (iLeft >= 0 && iLeft < numCurrentViews && iRight >= 0 && iRight < numCurrentViews && iLeft != iRight) {
            Logger.logInfo(6, "swap " + iLeft + " with " + iRight);
            int iLeftInScroll = iLeft + 1;
            int iRightInScroll = iRight + 1;
            View left = scrollContainer.getChildAt(iLeftInScroll);
            View right = scrollContainer.getChildAt(iRightInScroll);
            scrollContainer.removeView(left);
            scrollContainer.removeView(right);
            if (iLeft < iRight) {
                scrollContainer.addView(right, iLeftInScroll);
                scrollContainer.addView(left, iRightInScroll);
            } else {
                scrollContainer.addView(left, iRightInScroll);
                scrollContainer.addView(right, iLeftInScroll);
            }

            // Each presenter's list position is moved with its view, because findPlaybackView
            // locates views by that position.
            VnotePlaybackPresenter leftInfo = (VnotePlaybackPresenter) left.getTag();
            VnotePlaybackPresenter rightInfo = (VnotePlaybackPresenter) right.getTag();
            if (leftInfo != null) {
                leftInfo.setListPosition(iRight);
            }
            if (rightInfo != null) {
                rightInfo.setListPosition(iLeft);
            }
        }
    }

    /**
     * Static bridge for helper classes; reset also schedules MSG_PLAYBACK_RESET.
     */
    static void reloadPlaybackIds(CM_VnotePlaybackForm form, boolean reset) {
        form.loadPlaybackIds(reset);
    }

    /**
     * Recomputes the neighbour ids of vnoteId and binds the side views. Play-all-new mode never
     * has a previous note and takes the next unheard or filtered note; single view has neither.
     */
    private void loadPlaybackIds(boolean reset) {
        scheduleUpdate = false;
        int previous;
        if (playAllNew) {
            nextId = useFilter ? VnoteUtils.getNextFilteredVnoteId(vnoteId, dirId, this)
                : singleView ? -1 : VnoteUtils.getNextUnheardVnoteId(vnoteId, dirId, this);
            previous = -1;
        } else {
            nextId = useFilter ? VnoteUtils.getNextInboxVnoteId(vnoteId, dirId)
                : singleView ? -1 : VnoteUtils.getNextVnoteId(vnoteId, dirId);
            previous = useFilter ? VnoteUtils.getPreviousInboxVnoteId(vnoteId, dirId)
                : singleView ? -1 : VnoteUtils.getPreviousVnoteId(vnoteId, dirId);
        }
        prevId = previous;
        // When one side is missing, any view holding neither the current note nor the other
        // neighbour is cleared to id -1, so a later bind always reloads it instead of showing a
        // stale note.
        if (prevId == -1) {
            for (int i = 0; i < playbackViews.size(); i++) {
                VnotePlaybackLayout layout = (VnotePlaybackLayout) playbackViews.get(i);
                if (layout != null) {
                    VnotePlaybackPresenter plInfo = (VnotePlaybackPresenter) layout.getTag();
                    if (plInfo != null) {
                        int vnoteID = plInfo.getVnoteId();
                        if ((vnoteID != vnoteId) && (vnoteID != nextId)) {
                            plInfo.setVnoteId(-1);
                        }
                    }
                }
            }
        }
        if (nextId == -1) {
            for (int i = 0; i < playbackViews.size(); i++) {
                VnotePlaybackLayout layout = (VnotePlaybackLayout) playbackViews.get(i);
                if (layout != null) {
                    VnotePlaybackPresenter plInfo = (VnotePlaybackPresenter) layout.getTag();
                    if (plInfo != null) {
                        int vnoteID = plInfo.getVnoteId();
                        if ((vnoteID != vnoteId) && (vnoteID != prevId)) {
                            plInfo.setVnoteId(-1);
                        }
                    }
                }
            }
        }
        Logger.logInfo(6, "[" + prevId + "][" + vnoteId + "][" + nextId + "]");
        // ensure existence of playback data
        bindPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT, prevId, 0);
        bindPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT, nextId, 0);

        setViewAllFocusable(PlaybackViewPosition.PLAYBACKVIEW_LEFT, false);
        setViewAllFocusable(PlaybackViewPosition.PLAYBACKVIEW_CURRENT, true);
        setViewAllFocusable(PlaybackViewPosition.PLAYBACKVIEW_RIGHT, false);

        // The reset message comes 200 ms later; moveNext and movePrevious remove it again when a
        // scroll starts.
        if (reset) {
            handler.removeMessages(MSG_PLAYBACK_RESET);
            handler.sendEmptyMessageDelayed(MSG_PLAYBACK_RESET, SWIPE_TIME_DELAY_MS * 4);
        }
    }

    static void onScrollBackRequested(CM_VnotePlaybackForm instance, boolean scroll) {
        instance.scrollBackTo(scroll);
    }

    /**
     * moveNext's path for play-all-new mode: the next unheard note is guarded, playback paused,
     * and the strip scrolled one view right. With no next note, or a failed guard, the strip is
     * settled back and pending playback resumes; false is returned.
     */
    private boolean advanceToUnheard(boolean loadMore) {
        if (nextId != -1) {
            if (suspendOrResumeSend(true, nextId)) {
                // fast-scroll to next, then load next
                if (playbackController.getState() == 2) {
                    playbackController.pausePlayer2(false, false);
                }
                playbackPending = false;
                handler.removeMessages(MSG_PLAYBACK_RESET);
                scrollView.beginScroll();
                startSmoothScroll(scrollX + viewWidth, 2, loadMore);
                return true;
            }
            Logger.logError(6, "guardMessage failed for NextUnheard message");
        }
        // message not confirmed
        scrollView.setTargetX(scrollX);
        scheduleScrollCheck();
        if (playbackPending) {
            playbackPending = false;
            playbackController.startPlayer2();
        }
        return false;
    }

    /**
     * Maps the reply helper's result to feedback: 2 and 5 open dialogs 9 and 10, 3 and 4 show
     * message dialogs, and other results show nothing.
     */
    static void onSendToRecipient(CM_VnotePlaybackForm form, boolean isReply) {
        final int res = VnoteUtils.replyToVnoteWithId(form.vnoteId, form.dirId, isReply, form);
        if (2 == res) {
            form.showDialog(9);
        } else if (3 == res) {
            VnoteUtils.showMessageDialog(form.getString(R.string.activity_result_corrupt), form);
        } else if (4 == res) {
            VnoteUtils.showMessageDialog(form.getString(R.string.activity_result_reply_error), form);
        } else if (5 == res) {
            form.showDialog(10);
        }
    }

    static boolean isPlayableType(int type) {
        return VnoteUtils.isAudioType((long) type) || VnoteUtils.isTextFileType((long) type);
    }

    /**
     * Returns false without any change while a scroll is running. On success the completed scroll
     * ends in onScrollDone with direction 2; callers that get false, such as performDelete, finish
     * the form.
     */
    private boolean moveNext(boolean loadMore) {
        if (scrollView.isScrolling()) {
            return false;
        }
        if (playAllNew) {
            return advanceToUnheard(loadMore);
        }
        if (nextId != -1) {
            // The target note is guarded before the strip moves; a failed guard keeps the form on
            // the current note.
            if (suspendOrResumeSend(true, nextId)) {
                // fast-scroll to next, then load next
                if (playbackController.getState() == 2) {
                    playbackController.pausePlayer2(false, false);
                }
                playbackPending = false;
                // Cancelling the reset keeps the 200 ms MSG_PLAYBACK_RESET from loadPlaybackIds
                // from firing in the middle of the scroll.
                handler.removeMessages(MSG_PLAYBACK_RESET);
                scrollView.beginScroll();
                startSmoothScroll(scrollX + viewWidth, 2, loadMore);
                return true;
            }
            // message not confirmed
            Logger.logError(6, "guardMessage failed for Next message");
        }
        scrollView.setTargetX(scrollX);
        scheduleScrollCheck();
        if (playbackPending) {
            playbackPending = false;
            playbackController.startPlayer2();
        }
        return false;
    }

    public static CM_VnotePlaybackForm getInstance() {
        return sInstance;
    }

    /**
     * Mirror of moveNext toward the left with direction 1. Play-all-new mode never has a previous
     * id, so there it only settles the strip.
     */
    private boolean movePrevious(boolean loadMore) {
        if (scrollView.isScrolling()) {
            return false;
        }
        if (prevId != -1) {
            if (suspendOrResumeSend(true, prevId)) {
                // fast-scroll to previous, then load previous
                if (playbackController.getState() == 2) {
                    playbackController.pausePlayer2(false, false);
                }
                handler.removeMessages(MSG_PLAYBACK_RESET);
                playbackPending = false;
                scrollView.beginScroll();
                startSmoothScroll(scrollX - viewWidth, 1, loadMore);
                return true;
            }
            // message not confirmed
            Logger.logError(6, "guardMessage failed for Prev message");
        }
        scrollView.setTargetX(scrollX);
        scheduleScrollCheck();
        if (playbackPending) {
            playbackPending = false;
            playbackController.startPlayer2();
        }
        return false;
    }

    /**
     * Does nothing when the orientation is unchanged. Otherwise the layout is inflated again, so
     * every view reference and listener must be bound anew: before ICS the in-layout title and
     * bottom buttons, from ICS on only the strip, because the header then lives in the action bar.
     */
    private void applyOrientation(int orient) {
        if (orient != orientation) {
            orientation = orient;
            setContentView(R.layout.playback_viewflipper_layout);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                backButton = (ImageView) findViewById(R.id.BackPressButton);
                divider1 = findViewById(R.id.titledivider_1);
                divider1.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                freeTrialButton = (ImageButton) findViewById(R.id.TitleFreeTrialButton);
                freeTrialButton.setOnClickListener(this);
                premiumButton = (ImageButton) findViewById(R.id.TitlePremiumSubscribeButton);
                premiumButton.setOnClickListener(this);
                divider2 = findViewById(R.id.titledivider_2);

                headerText = (TextView) findViewById(R.id.playback_action_header);

                callButton = (Button) findViewById(R.id.playbackcallBtn);
                callButton.setOnClickListener(this);
                replyButton = (Button) findViewById(R.id.playbackreplyBtn);
                replyButton.setOnClickListener(this);
                shareButton = (Button) findViewById(R.id.playbackshareButton);
                shareButton.setOnClickListener(this);
                deleteButton = (Button) findViewById(R.id.playbackdeleteBtn);
                deleteButton.setOnClickListener(this);
            } else {
                findViewById(R.id.playbackTitle_header).setVisibility(View.GONE);
            }
            gestureDetector = new GestureDetector(this, this);

            scrollView = (CM_HorizontalScrollView) findViewById(R.id.details);
            scrollView.setOnTouchListener(this);
            scrollController = new SmoothScroller(scrollView);
            scrollController.setScrollListener(this);

            scrollContainer = (CM_LinearLayout) findViewById(R.id.scrollContainer);
            scrollContainer.setOnTouchListener(this);
            scrollContainer.setLayoutListener(this);
        }
    }

    /**
     * Drops any pending scroll check so it cannot move the strip afterwards, then returns to
     * scrollX smoothly or at once.
     */
    private void scrollBackTo(boolean scroll) {
        needsScrollBack = false;
        handler.removeMessages(MSG_SCROLL_START);
        scrollView.setTargetX(scrollX);
        if (scroll) {
            Logger.logDebug(6, "scrollBackTo smooth to x=" + scrollX);
            scrollView.smoothScrollTo(scrollX, 0);
        } else {
            Logger.logDebug(6, "scrollBackTo jump to x=" + scrollX);
            scrollView.scrollTo(scrollX, 0);
        }
    }

    /**
     * Switches the form to another note: the old note's send is resumed, neighbours are reloaded
     * with a reset, and the new note is guarded. Dialog 1 is shown when the guard or the bind
     * fails; the scroll target is set in both cases.
     */
    private void updateFormForId(int newId) {
        Logger.logDebug(6, "updateFormForId >>> id= " + newId);
        if (vnoteId != 0) {
            suspendOrResumeSend(false, vnoteId);
        }
        vnoteId = newId;
        loadPlaybackIds(true);
        suspendOrResumeSend(true, vnoteId);
        if (!sendStateOk || !playCurrentAt(vnoteId, 0)) {
            // something went wrong
            Logger.logError(6, "failed in updateFormForId");
            showDialog(1);
        }
        scrollView.setTargetX(scrollX);
    }

    /**
     * ensurePlaybackViews creates the three views when none exist yet. Visibility is changed only
     * when a view's setting differs, but every presenter with a transcript view is redrawn.
     */
    private void updateTranscriptVisibility(boolean hasTranscription) {
        for (VnotePlaybackLayout layout : (ArrayList<VnotePlaybackLayout>) ensurePlaybackViews()) {
            if (layout.transcriptedText != null) {
                if (layout.getShowTranscript() != hasTranscription) {
                    layout.showTranscript = hasTranscription;
                    if (!hasTranscription) {
                        layout.transcriptedText.setVisibility(View.GONE);
                    } else {
                        layout.transcriptedText.setVisibility(View.VISIBLE);
                    }
                }
                VnotePlaybackPresenter plInfo = (VnotePlaybackPresenter) layout.getTag();
                if (plInfo != null) {
                    plInfo.refreshView();
                }
            }
        }
    }

    /**
     * Position of a note within the strip's list; single view always gives 0.
     */
    private int getPlaybackPosition(int vnoteId) {
        if (useFilter) {
            return VnoteUtils.getVnotePosition(vnoteId, dirId);
        } else if (singleView) {
            return 0;
        } else {
            return VnoteUtils.getVnotePosition(vnoteId, dirId);
        }
    }

    /**
     * A social post that gets no answer within 60 s triggers MSG_TIMEOUT_TWIITER carrying the
     * request id (1 for a status post, 2 for postToFacebook).
     */
    private void sendTimeoutMessage(int twitterReqId) {
        Message msg = new Message();
        msg.what = MSG_TIMEOUT_TWIITER;
        msg.arg1 = twitterReqId;
        handler.sendMessageDelayed(msg, 60000L);
    }

    /**
     * On ICS and later this replaces the bottom buttons with the custom action bar, finds the
     * title buttons again in it, and sets the header text; on older versions it does nothing.
     * Button states are updated before listeners are bound.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(R.id.bottomButtonSection).setVisibility(View.GONE);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.vnotes_playback_title_bar);
            freeTrialButton = (ImageButton) getActionBar().getCustomView().findViewById(R.id.TitleFreeTrialButton);
            premiumButton = (ImageButton) getActionBar().getCustomView()
                .findViewById(R.id.TitlePremiumSubscribeButton);
            divider2 = getActionBar().getCustomView().findViewById(R.id.titledivider_2);

            updateNavButtons();
            bindActionBarButtons();
            headerText = (TextView) getActionBar().getCustomView().findViewById(R.id.playback_action_header);
            if (singleView) {
                headerText.setText(getString(R.string.title_vnotes_playback_form));
            } else {
                headerText.setText(getString(R.string.title_vnotes_playback_form) + " " + displayIndex + " "
                    + getString(R.string.of) + " " + numMessages);
            }
        }
    }

    /**
     * Redraws the header of the left, right and current views; missing views are skipped.
     */
    private void updateHeaders() {
        if (playbackViews != null) {
            VnotePlaybackLayout prevLayout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT);
            VnotePlaybackPresenter leftVp;
            if (prevLayout != null) {
                leftVp = (VnotePlaybackPresenter) prevLayout.getTag();
                if (leftVp != null) {
                    leftVp.updateHeader();
                }
            }
            VnotePlaybackLayout nextLayout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT);
            VnotePlaybackPresenter rightVp;
            if (nextLayout != null) {
                rightVp = (VnotePlaybackPresenter) nextLayout.getTag();
                if (rightVp != null) {
                    rightVp.updateHeader();
                }
            }
            if (currentInfo != null) {
                currentInfo.updateHeader();
            }
        }
    }

    /**
     * With no raw address the email reply cannot be sent, and dialog 4 says so.
     */
    static void onOpenTextPath(CM_VnotePlaybackForm instance) {
        final String attachPath = instance.currentInfo.getRawAddress();
        if (attachPath != null) {
            VnoteUtils.sendEmail(attachPath, false, instance);
        } else {
            instance.showDialog(4);
        }
    }

    /**
     * Creates exactly three views of width viewWidth, only when the list is empty;
     * onConfigurationChanged clears the list first so that new views take the new width. The order
     * prev, current, next matches the first placement in populateScrollView.
     */
    private ArrayList ensurePlaybackViews() {
        if (playbackViews.size() == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
            // prev
            VnotePlaybackLayout layout = new VnotePlaybackLayout(this, transcriptionEnabled);
            layout.setLayoutParams(params);
            playbackViews.add(layout);

            // current
            layout = new VnotePlaybackLayout(this, transcriptionEnabled);
            layout.setLayoutParams(params);
            playbackViews.add(layout);

            // next
            layout = new VnotePlaybackLayout(this, transcriptionEnabled);
            layout.setLayoutParams(params);
            playbackViews.add(layout);
        }
        return playbackViews;
    }

    /**
     * Sends an SMS reply for the chosen option. Outside directories 3, 5 and 6 only directory 1
     * sends, to the note's recipients; numbers and emails are joined with a comma only when both
     * are present, so "A" and "B" give "A,B" and "" and "B" give "B".
     */
    static void onSendMessageRequested(CM_VnotePlaybackForm instance) {
        if (instance.dirId != 3 && instance.dirId != 5 && instance.dirId != 6) {
            if (instance.dirId == 1) {
                IntHolder error = new IntHolder();
                VnoteSnapshot c = VnoteUtils.loadVnoteDetails(instance, instance.dirId, instance.vnoteId);
                if (error.value == 0) {
                    String number = c.getRecipientMdns();
                    String wirelessNumber = c.getRecipientEmails();
                    String phoneStr = "".concat(number);
                    if (phoneStr.length() > 0 && !TextUtils.isEmpty(wirelessNumber)) {
                        phoneStr = phoneStr.concat(",");
                    }
                    VnoteUtils.sendSmsAddress(phoneStr.concat(wirelessNumber), instance);
                }
            }
        } else if (instance.replyAll) {
            String toCcContactsList = new String();

            // Remove my vnote number from the reply all list
            String to = instance.currentInfo.getToNumbers();
            String from = instance.currentInfo.getDisplayName();

            if (!TextUtils.isEmpty(to)) {
                if (!TextUtils.isEmpty(from)) {
                    // Both the "from," and ",from" forms are removed, so with to "X,Y,Z" and from
                    // "Y" the list becomes "X,Z".
                    to = StringUtil.replaceAll(StringUtil.replaceAll(to, from + ",", ""), "," + from, "");
                }
            } else {
                to = toCcContactsList;
            }

            String cc = instance.currentInfo.getCcNumbers();
            if (cc != null && !TextUtils.isEmpty(cc)) {
                String senderEmail = instance.currentInfo.getRawAddress();
                if (!TextUtils.isEmpty(senderEmail)) {
                    cc = StringUtil.replaceAll(StringUtil.replaceAll(cc, senderEmail + ",", ""), "," + senderEmail, "");
                }
                // reply all handles cc + to, so add the cc to the to list
                if (!TextUtils.isEmpty(to) && !TextUtils.isEmpty(cc)) {
                    to = to.concat("," + cc);
                }
            }

            String myVnoteNumber = VnoteUtils.getVoicemailNumber();
            // Reply-all is sent only when the list and the user's own number are both non-empty;
            // the own number is removed and the sender appended, so "X,Z" from "Y" becomes
            // "X,Z,Y".
            if (!TextUtils.isEmpty(to) && !TextUtils.isEmpty(myVnoteNumber)) {
                // remove my own number, then add the sender back
                VnoteUtils.sendSmsAddress(VnoteUtils.removeAddress(to, myVnoteNumber).concat("," + from), instance);
            }
        } else {
            VnoteUtils.sendSmsAddress(instance.currentInfo.getSenderAddress(), instance);
        }
    }

    // Called when user confirms deletion
    final void performDelete() {
        playbackController.stopPlayer2();
        if (VnoteUtils.isVnoteInDir(getApplicationContext(), vnoteId, dirId)) {
            if (dirId == 3 && !VnoteUtils.canUseLine(dirId)) {
                String subtitle = VnoteManager.formatQuantityWithCount(getApplicationContext(),
                    R.plurals.toast_message_canbe_restored_to_inbox, 1);
                showBluetoothPopup(getString(R.string.toast_title_moved_to_deleted_folder), subtitle);
            }
            VnoteUtils.refreshLineState();

            // When directory 6 has reached 150 notes after a delete from directory 3, dialog 24 is
            // shown instead of advancing, unless delete mode is 2.
            if (VnoteUtils.countVnotesInDir(this, 6) >= 150 && dirId == 3) {
                if (VnoteManager.getInstance().getDeleteMode() != 2) {
                    showDialog(24);
                }
            } else {
                // advance to next, or finish() if not possible
                if (nextId != -1) {
                    if (!moveNext(true)) {
                        finish();
                    }
                } else if (prevId != -1) {
                    if (!movePrevious(true)) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Static bridge that asks the handler for MSG_REFRESH_FB_UPDATE after 200 ms.
     */
    static void postRefreshDelayed(CM_VnotePlaybackForm form) {
        Message message = Message.obtain();
        message.what = MSG_REFRESH_FB_UPDATE;
        form.handler.sendMessageDelayed(message, 200L);
    }

    /**
     * Attempts to mark the current message as READ, with timestamp of viewing
     */
    private void markCurrentRead() {
        // The flag makes repeated calls write the read state only once per note.
        if (currentInfo != null && !currentInfo.isTranscribed()) {
            VnoteUtils.setReadWithId(this, vnoteId, dirId);
            currentInfo.markTranscribed();
        }
    }

    /**
     * Marks the old note read only when the move has started.
     */
    private boolean swipeToNext() {
        if (moveNext(false)) {
            markCurrentRead();
            return true;
        }
        return false;
    }

    /**
     * Unlike swipeToNext, the note is marked read before the move, even when the move fails.
     */
    private boolean swipeToPrevious() {
        markCurrentRead();
        return movePrevious(false);
    }

    /**
     * From ICS on, invalidating the options menu makes onPrepareOptionsMenu apply the flags;
     * before ICS the bottom buttons get them directly.
     */
    private void refreshMenuState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        } else {
            updateNavButtons();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                replyButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(deleteEnabled);
                callButton.setEnabled(callEnabled);
                shareButton.setEnabled(shareEnabled);
                replyButton.setEnabled(replyEnabled);
            }
        }
    }

    /**
     * The resource id of the menu flag decides the state: the subscribe string gives 2, the trial
     * string gives 1, anything else 0.
     */
    private void updateSubscriptionState() {
        final int mrcStatus = VnoteUtils.getMenuFlag();
        if (mrcStatus == R.string.menu_subscribe) {
            subscriptionState = 2;
        } else if (mrcStatus == R.string.menu_trial) {
            subscriptionState = 1;
        } else {
            subscriptionState = 0;
        }
    }

    // called when directory changes externally; re-read the whole list
    private void onDirectoryChanged() {
        // The playback position is read before the strip is rebuilt, and playback resumes there;
        // when that fails the form returns result 2 and finishes.
        Logger.logInfo(6, "onDirectoryContentChanged() for vnoteID=" + vnoteId);
        scrollView.setTargetX(scrollX);
        scrollController.cancelScroll();
        final int currentIndex = getCurrentIndex();
        setViewAllFocusable(PlaybackViewPosition.PLAYBACKVIEW_CURRENT, false);
        populateScrollView();
        if (!playCurrentAt(vnoteId, currentIndex)) {
            setResult(2);
            finish();
        }
    }

    /**
     * Rebuilds the strip for the current note: a front spacer, one unit per list entry, a tail
     * spacer. Only three units are real playback views, and the rest are empty fillers of the same
     * width so that the scroll offsets stay true.
     */
    private void populateScrollView() {
        Logger.logInfo(6, "populatehorizontalscrollview");
        numMessages = getNumMessages();
        if (playAllNew) {
            listPos = 0;
            childPos = 0;
        } else {
            // Positions are counted from both ends; with 10 notes and the note at position 3,
            // listPos is 6 and childPos 3.
            listPos = numMessages - getPlaybackPosition(vnoteId) - 1;
            childPos = getPlaybackPosition(vnoteId);
        }
        Logger.logInfo(6, "NumMessages=" + numMessages + " listPos=" + listPos + " viewChildPos=" + childPos);
        final int numUnits;
        if (playAllNew) {
            numUnits = useFilter ? VnoteUtils.countFilteredUnheard(dirId) : VnoteUtils.countUnheardAudio(this, dirId);
        } else if (singleView) {
            numUnits = 1;
        } else {
            numUnits = numMessages;
        }
        // An empty list ends the form, because the strip would have no current view.
        if (numUnits <= 0) {
            Logger.logError(6, "invalid numMessages=" + numUnits);
            finish();
            return;
        }

        // Puts the three views around childPos without running past either end. With 10 units:
        // childPos 5 gives views at 4, 5, 6; childPos 9 gives 7, 8, 9; childPos 0 or 1 gives 0, 1,
        // 2.
        int indexOfLeftView;
        if ((childPos > 1) && numUnits > 3) {
            if (childPos >= numUnits - 1) {
                indexOfLeftView = numUnits - 3;
            } else {
                indexOfLeftView = childPos - 1;
            }
        } else {
            indexOfLeftView = 0;
        }
        final int indexOfMiddleView = indexOfLeftView + 1;
        final int indexOfRightView = indexOfLeftView + 2;

        Logger.logInfo(6, "indexOfLeftView= " + indexOfLeftView);
        Logger.logInfo(6, "indexOfMiddleView= " + indexOfMiddleView);
        Logger.logInfo(6, "indexOfRightView= " + indexOfRightView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
        scrollContainer.removeAllViews();
        // front spacer
        View spacer = new View(getApplicationContext());
        spacer.setLayoutParams(params);
        scrollContainer.addView(spacer);

        for (int i = 0; i < numUnits; i++) {
            if (i == indexOfLeftView) {
                scrollContainer.addView((View) playbackViews.get(0));
                VnotePlaybackPresenter info = (VnotePlaybackPresenter) ((VnotePlaybackLayout) playbackViews.get(0)).getTag();
                info.setListPosition(i);
                // Each placed view is cleared to id -1, so the next bind always loads its note
                // again.
                info.setVnoteId(-1);
            } else if (i == indexOfMiddleView) {
                scrollContainer.addView((View) playbackViews.get(1));
                VnotePlaybackPresenter info = (VnotePlaybackPresenter) ((VnotePlaybackLayout) playbackViews.get(1)).getTag();
                info.setListPosition(i);
                info.setVnoteId(-1);
            } else if (i == indexOfRightView) {
                scrollContainer.addView((View) playbackViews.get(2));
                VnotePlaybackPresenter info = (VnotePlaybackPresenter) ((VnotePlaybackLayout) playbackViews.get(2)).getTag();
                info.setListPosition(i);
                info.setVnoteId(-1);
            } else {
                View filler = new View(getApplicationContext());
                filler.setLayoutParams(params);
                scrollContainer.addView(filler);
            }
        }
        // tail spacer
        spacer = new View(getApplicationContext());
        spacer.setLayoutParams(params);
        scrollContainer.addView(spacer);

        // anchor ScrollView to the correct position
        scrollX = (childPos + 1) * viewWidth - viewMargin;
        Logger.logDebug(6, "mCurrentScrollViewX=" + scrollX);
        needsScrollBack = true;
        scheduleUpdate = true;
    }

    /**
     * Must run after applyOrientation, since it reads the orientation field. A 1080 px wide screen
     * gives viewMargin 43 (integer division of 1080 / 25), viewWidth 994 and, in portrait,
     * minSwipeDistance 497. At 480 dpi the portrait slops are 80 and 48 px; landscape halves them
     * and uses a quarter of viewWidth as the swipe distance.
     */
    private void computeLayoutMetrics() {
        final Display defaultDisplay = getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        viewMargin = screenWidth / 25;
        viewWidth = screenWidth - viewMargin * 2;
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            verticalSlop = metrics.densityDpi / 12;
            verticalSlopMin = metrics.densityDpi / 20;
            minFlingDistance = metrics.densityDpi;
            minFlingVelocity = metrics.densityDpi;
            minSwipeDistance = viewWidth / 4;
        } else {
            verticalSlop = metrics.densityDpi / 6;
            verticalSlopMin = metrics.densityDpi / 10;
            minFlingDistance = metrics.densityDpi;
            minFlingVelocity = metrics.densityDpi;
            minSwipeDistance = viewWidth / 2;
        }
        Logger.logInfo(6, "screenWidth=" + screenWidth + " mViewWidth=" + viewWidth + " mMinSwipe=" + minSwipeDistance);
        Logger.logInfo(6, "mMinFlingDistance=" + minFlingDistance + " mMinFlingVelocity=" + minFlingVelocity);
    }

    /**
     * Current playback progress of the bound note; 0 while the strip scrolls or no note is bound.
     * Callers use it as a position in milliseconds.
     */
    @Override
    public final int getCurrentIndex() {
        return !scrollView.isScrolling() && currentInfo != null ? currentInfo.getProgress() : 0;
    }

    /**
     * Any status ends the progress dialog. Statuses 1 and 2 also cancel the timeout and post
     * MSG_REFRESH_TWEET after 150 ms, with 101 for status 1 and 100 for status 2 in arg2.
     */
    @Override
    public final void onEvent(int statusCode) {
        Logger.logInfo(6, "onSocialStatusUpdateDone StatusMode " + statusCode);
        dismissProgressDialogs();
        if ((statusCode == 1 || statusCode == 2) && handler != null) {
            if (handler.hasMessages(MSG_TIMEOUT_TWIITER)) {
                handler.removeMessages(MSG_TIMEOUT_TWIITER);
            }
            final int handle = statusCode == 1 ? 101 : 100;
            Message msg = new Message();
            msg.what = MSG_REFRESH_TWEET;
            msg.arg1 = statusCode;
            msg.arg2 = handle;
            handler.sendMessageDelayed(msg, 150L);
        }
    }

    /**
     * Only statuses 102 and 103 are forwarded, with the error code in arg2; other errors are only
     * logged.
     */
    @Override
    public final void onError(int statusCode, TwitterError error) {
        Logger.logError(6, "onSocialStatusUpdateError StatusMode " + statusCode);
        if ((statusCode == 103 || statusCode == 102) && handler != null) {
            Message msg = new Message();
            msg.what = MSG_TWITTER_ERROR;
            msg.arg1 = statusCode;
            msg.arg2 = error.code;
            handler.sendMessageDelayed(msg, 150L);
        }
    }

    /**
     * Finishes a smooth scroll started by moveNext, movePrevious or advanceToUnheard. Position
     * fields are updated first, then the three views are moved around the new current index, then
     * updateFormForId binds the target note. Nothing but the transcript refresh happens when the
     * strip no longer reports scrolling.
     */
    @Override
    public final void onScrollDone(int direction, boolean loadMore) {
        if (scrollView.isScrolling()) {
            switch (direction) {
            case 1: { // scrolled to previous
                final int numCurrentViews = scrollContainer.getChildCount() - 2;
                // Plain move left: childPos falls by one and the view now two beyond it is moved
                // into the free slot on the left. From childPos 5 to 4, views at 4, 5, 6 become 3,
                // 4, 5 by swapping 3 and 6.
                if (!loadMore) {
                    listPos++;
                    childPos = numMessages - listPos - 1;
                    scrollX -= viewWidth;
                    if (numCurrentViews > 3) {
                        swapPlaybackViews(childPos - 1, childPos + 2);
                    }
                } else if (listPos == 0) {
                    numMessages--;
                    childPos = numMessages - listPos - 1;
                    scrollX -= viewWidth;
                    if (numCurrentViews > 3) {
                        int iLeft = childPos - 2;
                        int iRight = childPos + 1;
                        swapPlaybackViews(iLeft, iRight);
                        scrollContainer.removeViewAt(iRight + 1);
                    } else {
                        // With only the three views left, the view beyond the new current one is
                        // marked -1 and taken out, so findPlaybackView no longer finds it.
                        View that = scrollContainer.getChildAt(childPos + 2);
                        VnotePlaybackPresenter info;
                        if (that != null) {
                            info = (VnotePlaybackPresenter) that.getTag();
                        } else {
                            info = null;
                        }
                        if (info != null) {
                            info.setListPosition(-1);
                        } else {
                            Logger.logError(6, "lost playbackview");
                        }
                        scrollContainer.removeViewAt(childPos + 2);
                    }
                } else {
                    Logger.logError(6, "scroll left only when no next msg available");
                }
                int oldPrevId = prevId;
                int oldDirId = dirId;
                autoPlay = VnoteUtils.isAutoPlayEnabled();
                updateFormForId(prevId);
                break;
            }
            case 2: { // scrolled to next
                // In play-all-new mode the current note always sits at content index 0, so the
                // strip is reset to childPos 0 and scrollX viewWidth - viewMargin, and the played
                // note drops out of the front.
                if (playAllNew) {
                    childPos = 0;
                    listPos = 0;
                    scrollX = viewWidth - viewMargin;
                    if (loadMore) {
                        numMessages--;
                    }
                    // With fillers present, swapping 0 and 3 puts a filler first, and removing the
                    // first child drops that filler; the played view is reused as the new right
                    // view.
                    if (scrollContainer.getChildCount() - 2 > 3) {
                        swapPlaybackViews(0, 3);
                    } else {
                        View left = scrollContainer.getChildAt(1);
                        VnotePlaybackPresenter leftInfo;
                        if (left != null) {
                            leftInfo = (VnotePlaybackPresenter) left.getTag();
                        } else {
                            leftInfo = null;
                        }
                        if (leftInfo != null) {
                            leftInfo.setListPosition(-1);
                        }
                    }
                    // remove the view no longer needed
                    scrollContainer.removeViewAt(1);
                    // The first three content views are renumbered 0, 1 and 2 after the removal.
                    int childCount = scrollContainer.getChildCount();
                    for (int i = 1; i < childCount && i < playbackViews.size() + 1; i++) {
                        View that = scrollContainer.getChildAt(i);
                        VnotePlaybackPresenter thatInfo;
                        if (that != null) {
                            thatInfo = (VnotePlaybackPresenter) that.getTag();
                        } else {
                            thatInfo = null;
                        }
                        if (thatInfo != null) {
                            thatInfo.setListPosition(i - 1);
                        }
                    }
                    autoPlay = true;
                    scrollView.scrollTo(scrollX, 0);
                    updateFormForId(nextId);
                    break;
                }
                final int numCurrentViews = scrollContainer.getChildCount() - 2;
                // Plain move right: the old left view goes to the free slot on the right. From
                // childPos 4 to 5, views at 3, 4, 5 become 4, 5, 6 by swapping 3 and 6.
                if (!loadMore) {
                    listPos--;
                    childPos = numMessages - listPos - 1;
                    scrollX += viewWidth;
                    if (numCurrentViews > 3) {
                        swapPlaybackViews(childPos - 2, childPos + 1);
                    }
                } else {
                    // After a deletion both counts fall by one, so childPos stays the same and the
                    // next note slides into the deleted note's slot.
                    listPos--;
                    numMessages--;
                    childPos = numMessages - listPos - 1;
                    if (numCurrentViews > 3) {
                        if (childPos == 0) {
                            swapPlaybackViews(0, 3);
                            scrollContainer.removeViewAt(1);
                            int currentCnt = scrollContainer.getChildCount();
                            for (int i = 1; (i < currentCnt) && (i < playbackViews.size() + 1); i++) {
                                View that = scrollContainer.getChildAt(i);
                                VnotePlaybackPresenter info;
                                if (that != null) {
                                    info = (VnotePlaybackPresenter) that.getTag();
                                } else {
                                    info = null;
                                }
                                if (info != null) {
                                    info.setListPosition(i - 1);
                                }
                            }
                        } else if (childPos + 3 < numCurrentViews + 1) {
                            swapPlaybackViews(childPos, childPos + 1);
                            scrollContainer.removeViewAt(childPos + 3);
                        } else if (listPos >= 0) {
                            swapPlaybackViews(childPos, childPos + 1);
                            swapPlaybackViews(childPos - 2, childPos + 1);
                            scrollContainer.removeViewAt(childPos + 2);
                        } else {
                            Logger.logError(6, "scroll right only when no next msg available");
                        }
                    } else {
                        // With no fillers the view of the deleted note is moved to the end by
                        // adjacent swaps, then marked -1 and removed.
                        for (int i = childPos; i + 1 < numCurrentViews; i++) {
                            swapPlaybackViews(i, i + 1);
                        }
                        View that = scrollContainer.getChildAt(numCurrentViews);
                        scrollContainer.removeViewAt(numCurrentViews);
                        VnotePlaybackPresenter info;
                        if (that != null) {
                            info = (VnotePlaybackPresenter) that.getTag();
                        } else {
                            info = null;
                        }
                        if (info != null) {
                            info.setListPosition(-1);
                        }
                    }
                    // childPos is unchanged, so this jump undoes the smooth scroll and shows the
                    // next note in the same place.
                    scrollView.scrollTo(scrollX, 0);
                }
                int oldNextId = nextId;
                int oldDirId = dirId;
                autoPlay = VnoteUtils.isAutoPlayEnabled();
                updateFormForId(nextId);
                break;
            }
            default:
                break;
            }
        } else {
            Logger.logError(6, "not loading when onScrollDone");
        }
        updateTranscriptVisibility(transcriptionEnabled);
        Logger.logDebug(6, "updateFormForId <<< ListPos:" + listPos + " ChildPos:" + childPos + " ScrollViewX:" + scrollX);
    }

    /**
     * Adds the link spans and registers the view for the context menu, so onCreateContextMenu is
     * called for it.
     */
    public final void linkTextView(TextView textView) {
        LinkSpan.addLinks(textView, linkListener);
        registerForContextMenu(textView);
    }

    /**
     * Texts over 140 characters open dialog 18 and empty texts are only logged. Without
     * credentials, login starts with request code 15, and onActivityResult posts again after a
     * successful login; with credentials, progress dialog 19 and a 60 s timeout are set before the
     * post is sent.
     */
    public final void postStatus(String msg) {
        if (TextUtils.isEmpty(msg)) {
            Logger.logError(6, "post message is empty");
        } else if (msg.length() > 140) {
            showDialog(18);
        } else {
            dialogType = 1;
            if (!SocialShareManager.getInstance2().hasCredentials()) {
                SocialShareManager.getInstance2().startOAuthLoginForResult(this, 15);
            } else {
                showDialog(19);
                sendTimeoutMessage(1);
                SocialShareManager.getInstance2().postStatus(this, msg);
            }
        }
    }

    @Override
    public final void setScreenState(boolean screenOn) {
    }

    /**
     * The earpiece state goes to all three views, with the second argument true only for the
     * current view; a popup appears only when the switch was clicked.
     */
    @Override
    public final void onAudioStateChanged(boolean active, boolean connected, boolean switchClicked) {
        if (playbackViews != null) {
            VnotePlaybackLayout prevLayout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT);
            VnotePlaybackPresenter leftVp;
            if (prevLayout != null) {
                leftVp = (VnotePlaybackPresenter) prevLayout.getTag();
                if (leftVp != null) {
                    leftVp.setButtonsVisible(active, false);
                }
            }
            VnotePlaybackLayout nextLayout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT);
            VnotePlaybackPresenter rightVp;
            if (nextLayout != null) {
                rightVp = (VnotePlaybackPresenter) nextLayout.getTag();
                if (rightVp != null) {
                    rightVp.setButtonsVisible(active, false);
                }
            }
            if (currentInfo != null) {
                currentInfo.setButtonsVisible(active, true);
            }
            if (switchClicked) {
                showBluetoothPopup(getString(R.string.app_name), getString(R.string.dialog_message_bluetooth_connected));
            }
        }
    }

    /**
     * Handles manager events by type; value usually carries a directory id and value2 a note id.
     * Always returns false.
     */
    @Override
    public final boolean accept(int eventType, long value, long value2, Object handle) {
        switch (eventType) {
        // Type 100: the content of this directory changed, so the strip is rebuilt.
        case 100:
            if (value == dirId) {
                onDirectoryChanged();
            }
            break;
        case 101:
            // check for external deletion
            if (value == dirId) {
                // Type 101: a note was deleted elsewhere. Deleting the current note stops playback
                // and shows dialog 1; the strip is rebuilt in either case.
                if (value2 == vnoteId) {
                    Logger.logError(6, "Message was deleted while in Playback screen.");
                    playbackController.stopPlayer2();
                    showDialog(1);
                }
                int oldvnoteID = vnoteId;
                onDirectoryChanged();
            }
            break;
        case 118:
            refreshDateLabels();
            break;
        // Type 120: a transcription arrived. It applies only with one of the two build flags and
        // for this directory, and only to the note of the left, current or right view.
        case 120: {
            if (!BuildFlags.FEATURE_TRANSCRIPTION && !BuildFlags.FEATURE_VTT_POC || dirId != value) {
                break;
            }
            VnotePlaybackPresenter info;
            if (nextId == value2) {
                VnotePlaybackLayout layout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_RIGHT);
                info = layout != null ? (VnotePlaybackPresenter) layout.getTag() : null;
            } else if (prevId == value2) {
                VnotePlaybackLayout layout = findPlaybackView(PlaybackViewPosition.PLAYBACKVIEW_LEFT);
                info = layout != null ? (VnotePlaybackPresenter) layout.getTag() : null;
            } else if (vnoteId == value2) {
                info = currentInfo;
            } else {
                info = null;
            }
            if (info != null) {
                VnoteSnapshot cursor = (VnoteSnapshot) handle;
                ParsedResponse response = cursor != null ? cursor.getParsedVnote() : null;
                // A missing snapshot still updates the view, with an empty summary and no parsed
                // response.
                String text = cursor != null ? cursor.getTxtSummary() : "";
                info.enableAudioMode();
                info.bind(text, response);
                if (transcriptionEnabled) {
                    Toast.makeText(this, getString(R.string.transcription_arrived), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
        case 127:
            refreshPlaybackViews();
            break;
        // Type 128: dialogs queued while the form was hidden are shown now, and ads and plan
        // buttons are rechecked.
        case 128:
            refreshPlaybackViews();
            // show pending dialogs that were not displayed while the activity was hidden
            VnoteUtils.showPendingDialog(menuHelper, this);
            VnoteManager.showActivationToast(this);
            if (dirId == 3) {
                checkAdFeature();
            }
            updateNavButtons();
            bindActionBarButtons();
            break;
        // Type 139: a move has ended. value2 is compared with the 5 and 3 passed as the last
        // argument of moveVnote in onOptionsItemSelected, and dialog 155, shown before a move to
        // 3, is dismissed here. Error 11 gives dialog 140 or 139, and other errors give 129.
        case 139: {
            if (value2 == 3L) {
                dismissDialog(155);
            }
            final IntHolder error = (IntHolder) handle;
            if (error.value != 0) {
                if (value2 == 5L) {
                    if (error.value == 11) {
                        showDialog(140);
                        break;
                    }
                    showDialog(129);
                    break;
                }
                if (value2 == 3L) {
                    if (error.value == 11) {
                        showDialog(139);
                        break;
                    }
                    showDialog(129);
                }
                break;
            }
            if (value2 == 5L) {
                showBluetoothPopup(getString(R.string.toast_title_moved_to_sd_card),
                    getString(R.string.toast_moved_to_sd_card));
            } else {
                if (value2 != 3L) {
                    break;
                }
                String message = getString(R.string.toast_moved_to_inbox);
                showBluetoothPopup(getString(R.string.toast_title_moved_to_inbox), message);
            }
            // On success the moved note has left this directory, so the form advances with
            // loadMore and finishes when no neighbour remains.
            if (nextId != -1) {
                if (!moveNext(true)) {
                    finish();
                }
            } else if (prevId != -1) {
                if (!movePrevious(true)) {
                    finish();
                }
            } else {
                finish();
            }
            break;
        }
        // Type 143: ads are removed when analytics reports them disabled, and loaded again under
        // feature flag 2.
        case 143:
            if (Config.adsEnabled) {
                if (AnalyticsManager.isAdsDisabled()) {
                    hideAd();
                    break;
                }
                FeatureFlags.getInstance();
                if (FeatureFlags.isFeatureEnabled(2)) {
                    loadAd();
                }
            }
            break;
        default:
            break;
        }
        return false;
    }

    // called by player when playback position updates
    @Override
    public final void setPlayPosition(int millisec) {
        if (!scrollView.isScrolling() && currentInfo != null && touchMode != 2) {
            currentInfo.updateProgress(millisec);
        }
    }

    /**
     * Adds links to the view and returns the action-mode callback that handles its text selection.
     */
    public final ActionMode.Callback createLinkCallback(TextView v) {
        LinkSpan.addLinks(v, linkListener);
        return new PlaybackActionModeCallback(this);
    }

    /**
     * Under feature flag 1 an "ad-click" event is recorded with the ids captured in loadAd.
     */
    @Override
    public final void onAdLoaded() {
        Logger.logDebug(6, "Ad click ");
        FeatureFlags.getInstance();
        if (FeatureFlags.isFeatureEnabled(1)) {
            AdTracker.trackAdEvent("ad-click", adRequestId, adRequestTime, null, VnoteUtils.getAdTarget());
        }
    }

    /**
     * Code 0 marks the note read and syncs the progress; in play-all-new mode the form then
     * advances to the next unheard note or finishes when none is left. Any other code prepares
     * playback again, after checking in directory 1 whether the note's file still exists in the
     * app's files directory.
     */
    @Override
    public final void onPlaybackError(int errorCode) {
        if (errorCode == 0) {
            markCurrentRead();
            if (currentInfo != null) {
                currentInfo.syncProgressFromSlider();
            }
            if (playAllNew && !advanceToUnheard(false)) {
                finish();
            }
        } else {
            if (dirId == 1) {
                final String file = getApplicationContext().getFilesDir().getPath() + "/" + currentInfo.getTextPath();
                if (!new File(file).exists()) {
                    Logger.logError(6, "file deleted by Outbox sent message =" + currentInfo.getTextPath());
                    showDialog(11);
                }
            }
            // In play-all-new mode the repeat starts playing at once.
            if (playAllNew) {
                autoPlay = true;
            }
            startPlayback();
        }
    }

    /**
     * When an ad view exists, an "ad-show" event is recorded under feature flag 1 and the view is
     * made visible.
     */
    @Override
    public final void onAdFailed() {
        if (adView != null) {
            Logger.logDebug(6, "Ad received ");
            FeatureFlags.getInstance();
            if (FeatureFlags.isFeatureEnabled(1)) {
                AdTracker.trackAdEvent("ad-show", adRequestId, adRequestTime, null, VnoteUtils.getAdTarget());
            }
            adView.setVisibility(View.VISIBLE);
        }
    }

    // streaming indications
    @Override
    public final void onStateChanged2(int status) {
        if (scrollView.isScrolling()) {
            return;
        }
        Logger.logDebug(6, "playbackState " + status);
        switch (status) {
        case 1:
            if (currentInfo != null) {
                currentInfo.setPlayerVisible(true);
                currentInfo.setAllFocusable(true);
            }
            setPlayPosition(0);
            break;
        case 2:
            if (currentInfo != null) {
                currentInfo.setPlayerVisible(false);
                currentInfo.setAllFocusable(true);
            }
            break;
        case 3:
            if (currentInfo != null) {
                currentInfo.setPlayerVisible(true);
                currentInfo.setAllFocusable(true);
            }
            setPlayPosition(getCurrentIndex());
            markCurrentRead();
            break;
        case 4:
            if (currentInfo != null) {
                currentInfo.setAllFocusable(false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onDone() {
        if (this.needsScrollBack && !scrollView.isScrolling()) {
            // current view was moved out of the user's view, scroll back
            scrollBackTo(false);
        }
        // MSG_RESETLOCALVIEWS comes 500 ms after each completion for as long as scheduleUpdate
        // stays set.
        if (this.scheduleUpdate) {
            handler.sendEmptyMessageDelayed(MSG_RESETLOCALVIEWS, 500L);
        }
    }

    /**
     * All touches are swallowed while finishing, while scrolling, or while the player hides the
     * activity; an exception in normal dispatch is logged and the event still counts as handled.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = true;
        try {
            if (!isFinishing() && !scrollView.isScrolling() && !playbackController.isHidingActivity()) {
                handled = super.dispatchTouchEvent(event);
            }
        } catch (Exception e) {
            Logger.logInfo(6, e.getMessage());
        }
        return handled;
    }

    @Override
    public final void onStateChanged(int status) {
        refreshPlaybackViews();
    }

    /**
     * Prepares the player for the current note. A failed send guard shows dialog 1 instead. Audio
     * in directory 5 is played from the note folder on external storage, other directories pass no
     * path, and non-audio notes get an empty file name. autoPlay starts the player once and is
     * then cleared.
     */
    protected final void startPlayback() {
        handler.removeMessages(MSG_PLAYBACK_RESET);
        playbackReady = false;
        if (!sendStateOk) {
            showDialog(1);
        } else {
            final int mediaType = currentInfo.getMediaType();
            final String fileName = currentInfo.getTextPath();
            if (VnoteUtils.isAudioType((long) mediaType)) {
                final int audioFormat = VnoteUtils.getMimeTypeFromCode(mediaType);
                if (dirId == 5) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + VnoteUtils.getVnoteFolderName();
                    Logger.logInfo(6, "path = %s, filename = %s, audioFormat = %d", path, fileName, audioFormat);
                    playbackController.play(path, fileName, audioFormat);
                } else {
                    Logger.logInfo(6, "filename = %s, audioFormat = %d", fileName, audioFormat);
                    playbackController.play(null, fileName, audioFormat);
                }
                if (autoPlay) {
                    autoPlay = false;
                    playbackPending = false;
                    playbackController.startPlayer2();
                }
            } else {
                playbackController.play(null, "", 0);
            }
        }
    }

    @Override
    public final void onAdClosed() {
        Logger.logDebug(6, "onFailedToReceiveAd");
    }

    public final int getPlayerSetting() {
        return playerSetting;
    }

    @Override
    public final void onAuthorized() {
        Logger.logInfo(6, "onSocialStatusOAuthSuccess StatusMode 2");
        runOnUiThread(new RefreshViewsRunnable(this));
    }

    public final int getSubscriptionState() {
        return subscriptionState;
    }

    /**
     * Does nothing during a voice call, or when the plan code is -1.
     */
    public final void subscribeMrc() {
        if (!VnoteManager.isUserInVoiceCall()) {
            Logger.logInfo(6, "subscribe to MRC");
            VnoteManager.getInstance();
            final int dialogid = VnoteManager.getVttCodeForPlans();
            if (dialogid != -1) {
                showDialog(dialogid);
            }
        }
    }

    /**
     * Posts the transcript text. Empty text is only logged; dialog 19 and the 60 s timeout with id
     * 2 are set only when the post call returns true.
     */
    public final void postToFacebook() {
        if (transcriptText == null) {
            Logger.logInfo(6, "Transcription view is null");
        } else {
            final String status = transcriptText.getText().toString();
            if (!TextUtils.isEmpty(status)) {
                Logger.logInfo(6, "sending transcriptio to Facebook wall");
                dialogType = 2;
                if (SocialShareManager.getInstance2().postFacebookStatus(this, status)) {
                    dialogType = 2;
                    showDialog(19);
                    sendTimeoutMessage(2);
                }
            } else {
                Logger.logInfo(6, "Oops !!! :: Facebook status Transcription is empty");
            }
        }
    }

    /**
     * Both act only in directory 5.
     */
    public final void stopIfSaved() {
        if (dirId == 5) {
            playbackController.stopPlayer2();
        }
    }

    public final void finishIfSaved() {
        if (dirId == 5) {
            finish();
        }
    }

    public final int getDirId() {
        return dirId;
    }

    /**
     * Results of activities started from this form, told apart by request code. Code 3 maps result
     * codes 3 to 7 to error messages, and 4 clears caches and redraws headers.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 3:
            if (resultCode == 3) {
                VnoteUtils.showMessageDialog(getString(R.string.activity_result_outbox_full), this);
                break;
            }
            if (resultCode == 5) {
                VnoteUtils.showMessageDialog(getString(R.string.activity_result_cannot_copy), this);
                break;
            }
            if (resultCode == 4) {
                VnoteUtils.showMessageDialog(getString(R.string.activity_result_no_src), this);
                break;
            }
            if (resultCode == 6) {
                VnoteUtils.showMessageDialog(getString(R.string.activity_result_cannot_create), this);
                break;
            }
            if (resultCode == 7) {
                VnoteUtils.showMessageDialog(getString(R.string.activity_result_corrupt), this);
            }
            break;
        case 4:
            VnoteUtils.clearCaches();
            updateHeaders();
            break;
        case 10:
            if (resultCode == Activity.RESULT_OK) {
                Logger.logInfo(6, "ACTIVITY_RESULT_FACEBOOK_OAUTH");
                SocialShareManager.getInstance2().getFacebook().authorizeCallback(requestCode, resultCode, intent);
            }
            break;
        // A picked contact is opened for editing with the number captured by dialog 29.
        case 14:
            if (resultCode == Activity.RESULT_OK) {
                Uri addToContact = intent.getData();
                Intent goToContactPicker = new Intent(Intent.ACTION_EDIT);
                goToContactPicker.setData(addToContact);
                goToContactPicker.putExtra(Insert.PHONE, phoneNumber);
                startActivity(goToContactPicker);
            }
            break;
        // After login the verifier is stored and the transcript posted again, cut to at most 139
        // characters so postStatus accepts it; exceptions here are only logged.
        case 15:
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String verifier;
                    if (intent != null) {
                        verifier = intent.getExtras().getString("oauth_verifier");
                    } else {
                        verifier = "";
                    }
                    if (!TextUtils.isEmpty(verifier)) {
                        SocialShareManager.getInstance2().updateAccessToken(verifier);
                        if (transcriptText != null) {
                            final String tweet = transcriptText.getText().toString();
                            if (!TextUtils.isEmpty(tweet)) {
                                postStatus(tweet.substring(0, Math.min(139, tweet.length())));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logInfo(6, "Exception in onActivityResult ");
                }
                break;
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Logger.logInfo(6, "Twitter login activity cancelled ");
            }
            break;
        case 17:
            if (resultCode == Activity.RESULT_OK && intent != null && intent.getBooleanExtra("show_dialog", false)) {
                showDialog(253);
            }
            break;
        default:
            break;
        }
    }

    /**
     * A visible popup is closed by the first back press; the next one finishes the form.
     */
    @Override
    public final void onBackPressed() {
        if (bluetoothPopup.isVisible()) {
            bluetoothPopup.cancel();
        } else {
            finish();
        }
    }

    /**
     * Clicks are ignored while the strip scrolls or the player hides the activity; otherwise the
     * view id picks the action.
     */
    @Override
    public final void onClick(View view) {
        if (scrollView.isScrolling()) {
            return;
        }
        if (playbackController.isHidingActivity()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.playBtn) {
            playbackController.startPlayer2();
        } else if (id == R.id.pauseBtn) {
            playbackController.pausePlayer2(false, true);
        } else if (id == R.id.TitlePremiumSubscribeButton) {
            subscribeMrc();
        } else if (id == R.id.stubText) {
            subscribeMrc();
        } else if (id == R.id.TitleFreeTrialButton) {
            onFreeTrialClicked();
        } else if (id == R.id.playbackcallBtn) {
            onCallClicked();
        } else if (id == R.id.speakerOnBtn) {
            playbackController.toggleSpeakerphone();
        } else if (id == R.id.speakerOffBtn) {
            playbackController.toggleSpeakerphone();
        } else if (id == R.id.playbackdeleteBtn) {
            onDeleteClicked();
        } else if (id == R.id.playbackreplyBtn) {
            onReplyClicked();
        } else if (id == R.id.playbackshareButton) {
            if (!VnoteManager.isUserInVoiceCall()) {
                showDialog(27);
            }
        } else if (id == R.id.voicetoTextLearnMore) {
            // don't show the "what is voicemail" dialog again
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("preference_show_what_is_voicemail", false);
            editor.commit();

            menuHelper.showDialogWithPriority(151, DialogQueueManager.highPriority);
        } else if (id == R.id.voice_to_text_subscribeBtn) {
            if (subscriptionState == 1) {
                onFreeTrialClicked();
            } else {
                subscribeMrc();
            }
        } else if (id == R.id.addcontact_image) {
            showDialog(29);
        }
    }

    /**
     * Rebuilds the strip for the new screen. The order matters: pending work and any scroll are
     * cancelled, the position is read before the views are cleared, the views are recreated at the
     * new width, and playback continues at that position. If the note cannot be bound, the form
     * returns result 2 and finishes.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bluetoothPopup.isVisible()) {
            bluetoothPopup.cancel();
        }
        cancelPendingMessages();

        if (scrollView.isScrolling()) {
            scrollView.setTargetX(scrollX);
            scrollController.cancelScroll();
        }
        final int currentIndex = getCurrentIndex();
        playbackViews.clear();
        applyOrientation(newConfig.orientation);
        computeLayoutMetrics();
        ensurePlaybackViews();
        populateScrollView();
        if (!playCurrentAt(vnoteId, currentIndex)) {
            setResult(2);
            finish();
        } else {
            playbackController.dispatchCommand(4);
            setupActionBar();
        }
    }

    /**
     * Ignored while scrolling or hidden; only select-all is handled, by copying the transcript.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        if (scrollView.isScrolling()) {
            return true;
        }
        if (playbackController.isHidingActivity()) {
            return true;
        }

        switch (item.getItemId()) {
        case R.id.menu_select_all:
            copyTranscription();
            break;
        default:
            handled = false;
        }
        return handled;
    }

    /**
     * The theme is applied before super.onCreate. Layout and metrics come before the intent is
     * read, because populateScrollView needs viewWidth.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        VnoteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        sInstance = this;
        menuHelper = new DialogQueueManager(this);
        applyOrientation(getResources().getConfiguration().orientation);
        computeLayoutMetrics();
        bluetoothPopup = VnoteManager.getVttSettings();

        playerSetting = VnoteManager.getInstance().getTimeFormat();

        // With no saved state, the intent extras are read under the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            autoPlay = savedInstanceState.getBoolean("autoplay");
            vnoteId = savedInstanceState.getInt("vnoteid");
            dirId = savedInstanceState.getInt("vnotedir");
            playAllNew = savedInstanceState.getBoolean("play_all_new");
            singleView = savedInstanceState.getBoolean("single_view");
            useFilter = savedInstanceState.getBoolean("use_filter");
            // A directory of 0 is resolved by reading the note's dir_id column.
            if (dirId == 0) {
                final String[] projection = new String[] { "dir_id" };
                Cursor c = VnoteUtils.queryVnote(this, dirId, vnoteId, projection);
                if (c != null) {
                    if (c.moveToFirst()) {
                        dirId = c.getInt(0);
                    }
                    c.close();
                }
            }
        } else {
            showDialog(1);
        }
        resumed = true;
        if (BuildFlags.FEATURE_VTT_POC) {
            updateSubscriptionState();
        }

        if (vnoteId > 0) {
            transcriptionEnabled = VnoteManager.shouldShowTranscriptions(this);
            ensurePlaybackViews();
            suspendOrResumeSend(true, vnoteId);
            populateScrollView();
            // The player must exist before playCurrentAt, since binding the current view asks it
            // for the earpiece state.
            playbackController = new VnotePlayer(this, this, false);
            if (playCurrentAt(vnoteId, 0)) {
                setupActionBar();
                playbackReady = true;
                return;
            }
        }
        setResult(2);
        finish();
    }

    /**
     * The menu is inflated only for the transcript view of a note with content.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (transcriptText != null && v == transcriptText && currentInfo.hasContent()) {
            getMenuInflater().inflate(R.menu.playback_context_menu, menu);
        }
    }

    /**
     * Builds dialogs by id; onPrepareDialog updates them before each show, and ids not listed here
     * go to VnoteDialogManager. Dialog 1 finishes the form when confirmed, and dialog 19 is stored
     * in progressDialog so that dismissProgressDialogs can close it.
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        switch (id) {
        case 1:
            dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_message_vnote_error_playback_prepare_error)
                .setPositiveButton(R.string.dialog_button_ok, new PlaybackFinishListener(this))
                .create();
            break;
        case 3:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_message_error_forward_sdcard_title)
                .setMessage(R.string.dialog_message_error_fwd_email)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 4:
            dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_message_error_reply_email)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 5: {
            int resId = R.string.dialog_message_delete_message;
            if (dirId == 1) {
                resId = R.string.dialog_message_delete_unsent;
            }
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_delete).setMessage(resId)
                .setPositiveButton(R.string.dialog_button_delete, new RefreshClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;
        }
        case 7:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_cannot_fwd_private)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 8:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_cannot_fwd)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 9:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setMessage(R.string.dialog_message_cannot_reply).create();
            break;
        case 10:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_vnote_error_outbox_limit)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 11:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_outbox_message_sent)
                .setPositiveButton(R.string.dialog_button_ok, new PlaybackExitListener(this))
                .create();
            break;
        case 14:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setMessage(R.string.dialog_dont_delete_provision_body).create();
            break;
        case 16:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_message_error_forward_sdcard_title)
                .setMessage(R.string.dialog_message_error_sdcard)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 17: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (!replyAll) {
                builder.setTitle(R.string.dialog_title_reply);
            } else {
                builder.setTitle(R.string.dialog_title_replyall);
            }
            String[] items1 = {
                getString(R.string.dialog_reply_sms), getString(R.string.dialog_reply_audio),
                getString(R.string.dialog_reply_email)
            };
            String[] items2 = {
                getString(R.string.dialog_reply_sms), getString(R.string.dialog_reply_audio)
            };
            String[] items;
            // The email reply item is offered only when the note has a raw address.
            if (!TextUtils.isEmpty(currentInfo.getRawAddress())) {
                items = items1;
            } else {
                items = items2;
            }
            builder.setItems(items, new ShareOptionsClickListener(this, items));
            builder.setNegativeButton(R.string.dialog_button_cancel, new DismissDialog17Listener(this));
            builder.setOnKeyListener(new DismissDialog17KeyListener(this));
            dialog = builder.create();
            break;
        }
        case 18:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_attention)
                .setPositiveButton(R.string.dialog_button_ok, new PlaybackSaveTextListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .setMessage(R.string.twitter_message_too_long).create();
            break;
        case 19: {
            int msgID;
            if (dialogType == 2) {
                msgID = R.string.dialog_message_facebook_status;
            } else {
                msgID = R.string.dialog_message_twitter_status;
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getString(R.string.dialog_title_please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(msgID));
            progressDialog.setOnKeyListener(new PlaybackDialogKeyListener(this));
            dialog = progressDialog;
            break;
        }
        // Only directories 6 and 5 have a permanent-delete message; any other directory gets no
        // dialog.
        case 20: {
            int msgid = -1;
            if (dirId == 6) {
                msgid = R.string.dialog_message_permanently_delete_message;
            } else if (dirId == 5) {
                msgid = R.string.dialog_message_permanently_delete_from_saved;
            }
            if (msgid == -1) {
                dialog = null;
            } else {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_permanently_delete_message)
                    .setMessage(msgid)
                    .setPositiveButton(R.string.dialog_button_permanently_delete_message,
                        new PlaybackRetryListener(this))
                    .setNegativeButton(R.string.dialog_button_cancel, null).create();
            }
            break;
        }
        case 21: {
            String[] items = {String.format(getString(R.string.dialog_item_call), VnoteUtils.formatPhoneNumber(phoneNumber)),
                getString(R.string.dialog_item_add_new_contact),
                getString(R.string.dialog_item_add_to_existing_contact)
            };
            // contactUris[0] is always tel: or sip:
            if ((contactUris != null) && (contactUris[0].compareTo("tel:") == 0)) {
                AlertDialog.Builder addToContact = new AlertDialog.Builder(this);
                addToContact.setTitle(getString(R.string.dialog_title_phone_number));
                addToContact.setItems(items, new PlaybackContactActionListener(this));
                addToContact.setNegativeButton(getString(R.string.dialog_button_cancel),
                    new PlaybackDialogDismissListener(this));
                addToContact.setOnKeyListener(new PlaybackDialogBackListener(this));
                dialog = addToContact.create();
                break;
            }
        }
        // falls through
        case 22:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_deleted_folder_full)
                .setMessage(VnoteManager.getQuantityString(this,
                    R.plurals.dialog_message_delete_box_full_to_delete, 1))
                .setPositiveButton(R.string.dialog_button_empty_deleted,
                    new PlaybackShowDialogListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;
        case 23:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_empty_deleted_folder)
                .setMessage(R.string.dialog_message_empty_deleted_folder)
                .setPositiveButton(R.string.dialog_button_empty_deleted_folder,
                    new PlaybackDeleteListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null).create();
            break;
        case 24:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_deleted_folder_full)
                .setMessage(R.string.dialog_message_deleted_folder_now_full)
                .setPositiveButton(R.string.dialog_button_empty_deleted,
                    new ShowSecondaryDialogListener(this))
                .setNegativeButton(R.string.dialog_button_cancel,
                    new ExitClickListener(this))
                .setOnKeyListener(new BackKeyFinishListener(this)).create();
            break;
        case 25:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_empty_deleted_folder)
                .setMessage(R.string.dialog_message_empty_deleted_folder)
                .setPositiveButton(R.string.dialog_button_empty_deleted_folder,
                    new ClearClipAndFinishListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, new PlaybackCloseListener(this))
                .create();
            break;
        case 26:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_message_error_forward_sdcard_title)
                .setMessage(R.string.dialog_message_error_forward_sdcard_no_space)
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        case 27: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_share_via);
            ShareActivityAdapter adapter = buildShareChooser();
            if (adapter == null) {
                dialog = null;
                break;
            }
            builder.setAdapter(adapter, new DialogItemClickListener(this));
            dialog = builder.create();
            break;
        }
        case 28: {
            String msg;
            if (VnoteUtils.countVnotesInDir(getApplicationContext(), 6) > 0) {
                msg = VnoteManager.getQuantityString(this, R.plurals.dialog_delete_permanently_empty_trash_message, 1);
            } else {
                msg = VnoteManager.getQuantityString(this, R.plurals.dialog_delete_permanantly_message, 1);
            }
            dialog = new AlertDialog.Builder(this)
                .setTitle(VnoteManager.getQuantityString(this, R.plurals.permanently_delete_dialog_title, 1))
                .setMessage(msg)
                .setPositiveButton(VnoteManager.getQuantityString(this,
                    R.plurals.permanently_delete_dialog_button_text, 1),
                    new PlaybackRetryListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
            break;
        }
        case 29: {
            String[] items = {
                getString(R.string.dialog_item_add_new_contact),
                getString(R.string.dialog_item_add_to_existing_contact)
            };
            // The number is read from the sender text when the dialog is first built.
            phoneNumber = currentLayout.senderAddressText.getText().toString();
            dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_add_to_contacts))
                .setItems(items, new ContactPickerListener(this))
                .setNegativeButton(getString(R.string.dialog_button_cancel), new DismissDialog29Listener(this))
                .create();
            break;
        }
        case 30:
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_inbox_folder_full)
                .setMessage(VnoteManager.getQuantityString(this,
                    R.plurals.dialog_message_inbox_folder_full_to_move, 1))
                .setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        default:
            dialog = VnoteDialogManager.getInstance().createDialog(this, id, menuHelper);
            break;
        }
        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playback_menu, menu);
        return true;
    }

    /**
     * Cleanup runs after super.onDestroy inside one try block, so an exception skips the remaining
     * steps and is only logged. The current note's send is resumed, and the player is released and
     * the static instance cleared only when the activity is finishing.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();
        try {
            cancelPendingMessages();
            if (playbackController != null) {
                playbackController.dispatchCommand(5);
            }
            scrollController.cancelScroll();
            scrollContainer.removeAllViews();
            suspendOrResumeSend(false, vnoteId);
            if (playbackViews != null) {
                playbackViews.clear();
                playbackViews = null;
            }
            if (scrollController != null) {
                scrollController.setScrollListener(null);
                scrollController = null;
            }
            if (this.isFinishing()) {
                playbackController.release();
                playbackController = null;
                sInstance = null;
            }
        } catch (Exception e) {
            Logger.logError(6, "Exception thrown in onDestroy(): " + e.getMessage());
        }
    }

    // gesture detection callback
    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Flings are ignored without an end event, while scrolling, in single view, or when mostly
     * vertical. A speed above minFlingVelocity (densityDpi px/s) decides the direction: at 480
     * dpi, velocityX -900 moves to the next note and +900 to the previous one.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e2 == null || scrollView.isScrolling()) {
            return false;
        }
        if (singleView) {
            return false;
        }
        final float absVelocityX = Math.abs(velocityX);
        final boolean xMoreThanY = absVelocityX > Math.abs(velocityY);
        if (!xMoreThanY) {
            return false;
        }
        if (velocityX > 0.0F && absVelocityX > minFlingVelocity) {
            swipeToPrevious();
            return true;
        } else if (velocityX < 0.0F && absVelocityX > minFlingVelocity) {
            swipeToNext();
            return true;
        }

        if (e1 != null) {
            if (e2.getX() - e1.getX() > minFlingDistance && absVelocityX > minFlingVelocity) {
                swipeToPrevious();
                return true;
            } else if (e1.getX() - e2.getX() > minFlingDistance && absVelocityX > minFlingVelocity) {
                swipeToNext();
                return true;
            }
        }

        return false;
    }

    /**
     * super.onKeyDown runs for every key that gets this far; while the player hides the activity,
     * only the volume keys get here.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFinishing()) {
            return true;
        }
        if (playbackController.isHidingActivity() && keyCode != KeyEvent.KEYCODE_VOLUME_UP
            && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }

        final boolean superRet = super.onKeyDown(keyCode, event);
        boolean ret = true;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            markCurrentRead();
            setResult(Activity.RESULT_CANCELED);
            break;
        // D-pad keys change notes only when focus cannot move further that way; otherwise false
        // leaves normal focus movement to the system.
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (!scrollView.isScrolling()) {
                View current = getCurrentFocus();
                if (current != null && current.focusSearch(View.FOCUS_LEFT) == null) {
                    swipeToPrevious();
                } else {
                    ret = false;
                }
            }
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_TAB:
            if (!scrollView.isScrolling()) {
                View current = getCurrentFocus();
                if (current != null && current.focusSearch(View.FOCUS_RIGHT) == null) {
                    swipeToNext();
                } else {
                    ret = false;
                }
            }
            break;
        // The volume keys switch the audio route, and the result of the switch is returned.
        case KeyEvent.KEYCODE_VOLUME_UP:
            ret = playbackController.switchToEarpiece();
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            ret = playbackController.switchToSpeaker();
            break;
        default:
            ret = superRet;
            break;
        }
        return ret;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    /**
     * Replaces the shown note with the one from the new intent. The old note's send is resumed,
     * the new one guarded, and the strip rebuilt before playback starts; play-all-new and
     * single-view settings keep their old values.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            autoPlay = extras.getBoolean("autoplay");
            dirId = extras.getInt("vnotedir");
            useFilter = extras.getBoolean("use_filter");
            // stop old vnote and start new one
            if (vnoteId != 0) {
                suspendOrResumeSend(false, vnoteId);
            }
            vnoteId = extras.getInt("vnoteid");
            suspendOrResumeSend(true, vnoteId);
            playbackController.stopPlayer2();
            onDirectoryChanged();
            int oldvnoteId = vnoteId;
            int oldDirId = dirId;
            VnoteUtils.isAutoPlayEnabled();
            if (VnoteUtils.isAudioType((long) currentInfo.getMediaType())) {
                startPlayback();
            }

            // check for oauth verifier for twitter
            Uri uri = intent.getData();
            if (uri != null && uri.toString().startsWith("voicemail://tweet")) {
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                Logger.logInfo(6, "onNewIntent " + oauthVerifier);
                SocialShareManager.getInstance2().updateAccessToken(oauthVerifier);
            }
        }
    }

    /**
     * Handled while idle; while scrolling or hidden every item counts as handled and nothing
     * happens. Items not handled here go to super.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (scrollView.isScrolling()) {
            return true;
        }
        if (playbackController.isHidingActivity()) {
            return true;
        }
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        case R.id.menu_share:
            if (!VnoteManager.isUserInVoiceCall()) {
                showDialog(27);
            }
            handled = true;
            break;
        case R.id.menu_settings:
            VnoteUtils.startSettings(this);
            handled = true;
            break;
        case R.id.action_help:
            VnoteUtils.openWebHelp(this);
            handled = true;
            break;
        case R.id.action_sendFeedback:
            VnoteUtils.openInboxDelete(this);
            handled = true;
            break;
        case R.id.menu_trial:
            onFreeTrialClicked();
            handled = true;
            break;
        // Moving to directory 5 needs directory 3, a mounted card, free storage and an idle save;
        // the result arrives later as event 139 in accept.
        case R.id.menu_move_to_sd: {
            if (dirId != 3) {
                Logger.logError(6, "doMoveToSD wrong dirid:" + dirId);
                handled = true;
                break;
            }
            if (VnoteUtils.isSdCardMounted()) {
                if (!VnoteUtils.hasFreeStorage()) {
                    showDialog(142);
                } else if (!VnoteUtils.isSaveIdle()) {
                    showDialog(140);
                } else {
                    playbackController.stopPlayer2();
                    VnoteManager.getInstance().moveVnote(vnoteId, dirId, 5);
                }
            } else {
                showDialog(126);
            }
            handled = true;
            break;
        }
        case R.id.menu_delete:
            onDeleteClicked();
            handled = true;
            break;
        case R.id.menu_call:
            onCallClicked();
            handled = true;
            break;
        case R.id.menu_emptyDeleted: {
            if (dirId != 6) {
                Logger.logError(6, "doEmptyDeleted wrong dirid:" + dirId);
                handled = true;
                break;
            }
            VnoteUtils.emptyDeletedFolder(this);
            finish();
            handled = true;
            break;
        }
        case R.id.menu_restore:
            if (dirId != 6 && dirId != 5) {
                Logger.logError(6, "doRestoreToInbox wrong dirid:" + dirId);
                handled = true;
                break;
            }
            // A restore into a directory 3 that already holds 150 notes is refused with dialog 30
            // or 139.
            if (VnoteUtils.countVnotesInDir(getApplicationContext(), 3) >= 150) {
                if (dirId == 5) {
                    showDialog(30);
                } else if (dirId == 6) {
                    showDialog(139);
                }
                handled = true;
                break;
            }
            playbackController.stopPlayer2();
            // From directory 6 the restore runs at once for a single id; when exactly one note was
            // processed, the form warns if directory 3 is now full and advances as after a delete.
            if (dirId == 6) {
                int currVnoteId = vnoteId;
                int currDirId = dirId;
                new String();
                String vnoteIds = "" + String.valueOf(currVnoteId);
                int processed = VnoteUtils.restoreVnotes(getApplicationContext(), currDirId, vnoteIds);
                if (processed == 1) {
                    String message = VnoteManager.formatQuantityWithCount(this, R.plurals.dialog_message_restore_done,
                        processed);
                    showBluetoothPopup(getString(R.string.toast_title_restore_to_inbox), message);
                    if (VnoteUtils.countVnotesInDir(getApplicationContext(), 3) >= 150) {
                        showDialog(138);
                    }
                    if (nextId != -1) {
                        if (!moveNext(true)) {
                            finish();
                        }
                    } else if (prevId != -1) {
                        if (!movePrevious(true)) {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else if (dirId == 5) {
                showDialog(155);
                VnoteManager.getInstance().moveVnote(vnoteId, dirId, 3);
            } else {
                showDialog(139);
            }
            handled = true;
            break;
        case R.id.menu_reply:
            onReplyClicked();
            handled = true;
            break;
        default:
            break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Playback is told to pause, the activity registration is cleared, and handler work is
     * dropped. Unless autoPlay is set the note counts as read. Under feature flag 1 in directory
     * 3, a pause is recorded with "screen off" taking precedence over "user leave".
     */
    @Override
    protected final void onPause() {
        super.onPause();
        playbackController.dispatchCommand(2);
        cancelPendingMessages();
        // clear event listener
        VnoteManager.getInstance().setActivity((Activity) null, 0);

        if (!autoPlay) {
            markCurrentRead();
        }
        FeatureFlags.getInstance();
        if (FeatureFlags.isFeatureEnabled(1) && dirId == 3) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenOff = !pm.isScreenOn();
            String reason = screenOff ? "screen off" : userLeft ? "user leave" : null;
            int successAd = VnoteUtils.getMessageCount(true);
            AnalyticsManager.trackPause(adRequestId, reason, successAd, numMessages - successAd);
        }
        dismissProgressDialogs();

        SocialShareManager.getInstance2();
        SocialShareManager.removeListener((SocialEventListener) this);
        resumed = false;

        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Every dialog is attached to menuHelper first. Dialog 19 changes its message with dialogType,
     * 27 rebuilds its app list, and 30 resets its texts.
     */
    @Override
    protected final void onPrepareDialog(int id, Dialog dialog) {
        menuHelper.attachDialog(id, dialog);
        switch (id) {
        case 19: {
            int msgID;
            if (dialogType == 2) {
                msgID = R.string.dialog_message_facebook_status;
            } else {
                msgID = R.string.dialog_message_twitter_status;
            }
            ((AlertDialog) dialog).setMessage(getText(msgID));
            break;
        }
        case 27: {
            ((AlertDialog) dialog).setTitle(R.string.dialog_title_share_via);
            ((AlertDialog) dialog).getListView().setAdapter(buildShareChooser());
            break;
        }
        case 30: {
            ((AlertDialog) dialog).setTitle(R.string.dialog_title_inbox_folder_full);
            ((AlertDialog) dialog).setMessage(VnoteManager.getQuantityString(this,
                R.plurals.dialog_message_inbox_folder_full_to_move, 1));
            Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            button.setText(R.string.dialog_button_ok);
            break;
        }
        case 107:
        case 109:
            ((AlertDialog) dialog).setButton(getString(R.string.dialog_button_ok), new ReloadClickListener(this));
            break;
        case 213: {
            Dialog alertDialog = (AlertDialog) dialog;
            CheckBox checkBox = (CheckBox) alertDialog.findViewById(R.id.checkbox);
            alertDialog.setOnDismissListener(new DismissCheckListener(this, checkBox));
            break;
        }
        default:
            VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
            break;
        }
    }

    /**
     * Before ICS the delete, call and share items are hidden, because the bottom buttons provide
     * them. Each directory then hides items that do not apply, and finally the current note's
     * flags enable or disable call, reply, share and delete. In directory 1 reply, call, share,
     * restore, move and empty are all hidden.
     */
    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            item = menu.findItem(R.id.menu_delete);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_call);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_share);
            if (item != null) {
                item.setVisible(false);
            }
        }
        if (dirId == 3) {
            item = menu.findItem(R.id.menu_emptyDeleted);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_restore);
            if (item != null) {
                item.setVisible(false);
            }
            if ((replyButton != null) && (replyButton.getVisibility() == View.VISIBLE)) {
                item = menu.findItem(R.id.menu_reply);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        } else if (dirId == 6) {
            item = menu.findItem(R.id.menu_emptyDeleted);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_move_to_sd);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_share);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_reply);
            if (item != null) {
                item.setVisible(false);
            }
        } else if (dirId == 5) {
            item = menu.findItem(R.id.menu_emptyDeleted);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_move_to_sd);
            if (item != null) {
                item.setVisible(false);
            }
            if ((replyButton != null) && (replyButton.getVisibility() == View.VISIBLE)) {
                item = menu.findItem(R.id.menu_reply);
                if (item != null) {
                    item.setVisible(false);
                }
            }
            item = menu.findItem(R.id.menu_restore);
            if (item != null) {
                item.setTitle(R.string.menu_move_to_inbox);
            }
        } else if (dirId == 1) {
            item = menu.findItem(R.id.menu_emptyDeleted);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_move_to_sd);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_restore);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_call);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_share);
            if (item != null) {
                item.setVisible(false);
            }
            item = menu.findItem(R.id.menu_reply);
            if (item != null) {
                item.setVisible(false);
            }
        }

        item = menu.findItem(R.id.menu_call);
        if (item != null) {
            item.setEnabled(callEnabled);
        }
        item = menu.findItem(R.id.menu_reply);
        if (item != null) {
            item.setEnabled(replyEnabled);
        }
        item = menu.findItem(R.id.menu_share);
        if (item != null) {
            item.setEnabled(shareEnabled);
        }
        item = menu.findItem(R.id.menu_delete);
        if (item != null) {
            item.setEnabled(deleteEnabled);
        }
        return true;
    }

    // seek bar
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!scrollView.isScrolling() && currentInfo != null && fromUser) {
            currentInfo.updateProgress(progress);
        }
    }

    /**
     * Reads the same keys onSaveInstanceState writes, after onCreate has already used them; the
     * saved orientation replaces the field, so the next applyOrientation compares against it.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        vnoteId = savedInstanceState.getInt("vnoteid");
        dirId = savedInstanceState.getInt("vnotedir");
        autoPlay = savedInstanceState.getBoolean("autoplay");
        playAllNew = savedInstanceState.getBoolean("play_all_new");
        orientation = savedInstanceState.getInt("orientation");
        singleView = savedInstanceState.getBoolean("single_view");
        useFilter = savedInstanceState.getBoolean("use_filter");
    }

    /**
     * Undoes onPause: analytics, ads, player, activity registration and social listener come back.
     * The strip is rebuilt only when the list has grown since it was built, and dates are redrawn
     * only when the time format changed.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        FeatureFlags.getInstance();
        if (FeatureFlags.isFeatureEnabled(1) && dirId == 3) {
            adRequestId = AnalyticsManager.getSessionId();
            String reason = screenOff ? "screen on" : null;
            int successAd = VnoteUtils.getMessageCount(true);
            AnalyticsManager.trackResume(adRequestId, reason, successAd, numMessages - successAd);
        }

        if (BuildFlags.FEATURE_VTT_POC && VnoteUtils.getPlanMenuType() != subscriptionState) {
            updateSubscriptionState();
            updateNavButtons();
            bindActionBarButtons();
        }
        checkAdFeature();
        playbackController.dispatchCommand(3);
        playbackController.toggleEarpiece();

        VnoteManager.getInstance().setActivity(this, 5);
        SocialShareManager.getInstance2();
        SocialShareManager.addListener((SocialEventListener) this);

        final int newSetting = VnoteManager.getInstance().getTimeFormat();
        if (playerSetting != newSetting) {
            playerSetting = newSetting;
            refreshDateLabels();
        }
        updateHeaders();

        if (touchMode != 4 && actionMode != null) {
            actionMode.finish();
        }
        VnoteManager.showActivationToast(this);

        userLeft = false;

        if (getNumMessages() > numMessages) {
            onDirectoryChanged();
        }
        final boolean showTranscription = VnoteManager.shouldShowTranscriptions(getApplicationContext());
        if (showTranscription != transcriptionEnabled) {
            transcriptionEnabled = showTranscription;
        }
        updateTranscriptVisibility(transcriptionEnabled);
    }

    /**
     * Key names match the intent extras, so onCreate can read either bundle the same way.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        outState.putInt("vnoteid", vnoteId);
        outState.putInt("vnotedir", dirId);
        outState.putBoolean("autoplay", autoPlay);
        outState.putBoolean("play_all_new", playAllNew);
        outState.putInt("orientation", orientation);
        outState.putBoolean("single_view", singleView);
        outState.putBoolean("use_filter", useFilter);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        final VnotePlayer playerRef = playbackController;
        VnoteManager.getInstance().addPhoneListener(playerRef);
        playbackController.dispatchCommand(0);
        if (BuildFlags.FEATURE_VTT_POC) {
            VnoteManager.getCachedVttSubscription().addListener(this);
        }
        VnoteManager.addListener((MessageFilter) this);

        if (adView != null) {
            adView.onStart();
        }
    }

    /**
     * Mode 2 stops setPlayPosition from moving the bar during the drag.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        touchMode = 2;
    }

    @Override
    protected final void onStop() {
        super.onStop();
        playbackController.dispatchCommand(1);
        final VnotePlayer playerRef = playbackController;
        VnoteManager.getInstance().removePhoneListener(playerRef);
        if (BuildFlags.FEATURE_VTT_POC) {
            VnoteManager.getCachedVttSubscription().removeListener(this);
        }
        VnoteManager.removeListener((MessageFilter) this);
        if (adView != null) {
            adView.onStop();
        }
    }

    /**
     * Seeks to where the bar was released, capped at the duration: progress 95,000 with duration
     * 90,000 seeks to 90,000 ms.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        touchMode = 0;
        final int curPos = seekBar.getProgress();
        final int duration = currentInfo.getDuration();
        final int seekPos = (curPos > duration) ? duration : curPos;
        playbackController.seekTo(seekPos);
        setPlayPosition(seekPos);
    }

    /**
     * Routes a touch by the view that got it. Multi-touch is swallowed, and any release cancels
     * the pending long press and closes the action mode unless touchMode is 4.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (isFinishing()) {
            return true;
        }

        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        final boolean multipleTouch = (event.getPointerCount() != 1);
        if (multipleTouch) {
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handler.removeMessages(MSG_LONGPRESS);
            if ((touchMode != 4) && (actionMode != null)) {
                actionMode.finish();
            }
        }
        // On the container, a touch that starts at or below the player area is not a swipe (mode
        // 0), any other is (mode 3); the start x is stored relative to scrollX, and false lets the
        // event go on.
        if (v == scrollContainer) {
            int myaction = event.getAction() & MotionEvent.ACTION_MASK;
            float currentX = event.getX();
            float currentY = event.getY();
            if (myaction == MotionEvent.ACTION_DOWN) {
                if ((leftContainer.getVisibility() == View.VISIBLE) && !(currentY < leftContainer.getTop())) {
                    touchMode = 0;
                } else {
                    touchMode = 3;
                }
                touchDownX = currentX - scrollX;
                touchDownY = currentY;
            }
            return false;
        } else if (v == scrollViewV) {
            // On the transcript scroller, y is moved into form coordinates by its top. A move of
            // verticalSlopMin cancels the long press, and one of verticalSlop turns a possible
            // swipe into vertical scrolling; with 480 dpi in portrait that is 48 and 80 px.
            int myaction = event.getAction() & MotionEvent.ACTION_MASK;
            float currentX = event.getX();
            float currentY = event.getY() + scrollViewV.getTop();
            if (myaction == MotionEvent.ACTION_DOWN) {
                touchDownX = currentX;
                touchDownY = currentY;
                touchMode = 3;
            } else if (myaction == MotionEvent.ACTION_MOVE) {
                // check activity on longclick handler
                float diff = Math.abs(currentY - touchDownY);
                if ((diff >= verticalSlopMin) || (diff <= -verticalSlopMin)) {
                    handler.removeMessages(MSG_LONGPRESS);
                    if ((touchMode != 4) && (actionMode != null)) {
                        actionMode.finish();
                    }
                }
                // switch to vertical scrolling once the movement exceeds the slop
                if ((touchMode == 3) && ((diff >= verticalSlop) || (diff <= -verticalSlop))) {
                    touchMode = 1;
                }
            } else if (myaction == MotionEvent.ACTION_UP || myaction == MotionEvent.ACTION_CANCEL) {
                return true;
            }
            return false;
        } else if (v == scrollView) {
            return handleTouch(event);
        } else {
            if (currentLayout != null) {
                // A touch on the transcript makes its text selectable and starts a one-second
                // long-press timer, unless touchMode is 4.
                if (transcriptText == v) {
                    int myaction = event.getAction() & MotionEvent.ACTION_MASK;
                    float currentX = event.getX();
                    float currentY = event.getY() + scrollViewV.getTop();
                    if (myaction == MotionEvent.ACTION_DOWN) {
                        touchDownX = currentX;
                        touchDownY = currentY;
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && transcriptText != null && !transcriptText.isTextSelectable()) {
                            transcriptText.setTextIsSelectable(true);
                        }
                        if (touchMode != 4) {
                            touchMode = 3;
                            handler.removeMessages(MSG_LONGPRESS);
                            handler.sendEmptyMessageDelayed(MSG_LONGPRESS, 1000L);
                        }
                    } else if (myaction == MotionEvent.ACTION_MOVE) {
                        // check activity on longclick handler
                        float diff = Math.abs(currentY - touchDownY);
                        if ((diff >= verticalSlopMin) || (diff <= -verticalSlopMin)) {
                            handler.removeMessages(MSG_LONGPRESS);
                            if ((touchMode != 4) && (actionMode != null)) {
                                actionMode.finish();
                            }
                        }
                        // switch to vertical scrolling once the movement exceeds the slop
                        if ((touchMode == 3) && ((diff >= verticalSlop) || (diff <= -verticalSlop))) {
                            touchMode = 1;
                        }
                    }
                    return false;
                }
                // A touch on the seek bar starts drag mode, and false leaves the event to the bar
                // itself.
                if (seekBar == v) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        touchMode = 2;
                    }
                    return false; // forward to seek bar
                }
            }
            Logger.logDebug(6, "onTouch unknown view action=" + action);
        }
        return true;
    }

    /**
     * The flag gives onPause its "user leave" reason for analytics, and onResume clears it.
     */
    @Override
    protected final void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeft = true;
    }

    @Override
    public final void onReset() {
    }
}
