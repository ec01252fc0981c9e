/*
 * Runs the voice-note inbox screen for directory 3, which onCreate stores in mDirId. It lists the
 * notes through a cursor adapter, can narrow them to one shared line, and offers per-item context
 * actions plus multi-select batch delete and move to SD card. Lifecycle callbacks and events from
 * VnoteManager (delivered to accept) end in onRequestFinished or reloadCursor, which query the
 * content provider again and redraw the list, header and menu. Upgrade results, VTT timeouts and
 * batch steps are posted to the inherited handler as numbered messages and processed in
 * handleMessage. Batch operations share checkedIds, batchTotal, processedCount, deletedCount and
 * cancelRequested; most dialogs go through mAlertHelper or the managed
 * showDialog/onCreateDialog/onPrepareDialog cycle.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerex.app.customui.AdBanner;
import com.lanrerex.app.customui.CustomAlertDialog;
import com.lanrerex.app.customui.AdListener2;
import com.lanrerex.app.customui.LocationListener;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.upgrade.ActivityResultHandler;
import com.lanrerex.integration.upgrade.ResultListener;
import com.lanrerex.integration.upgrade.UpgradeInfo;
import com.lanrerex.integration.upgrade.UpgradeManager;
import com.lanrerex.integration.upgrade.UpgradeResultListener;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.StringUtil;
import com.lanrerex.vtt.VttStatusResponse;
import com.dallenia.analytics.AnalyticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class CM_VnoteInbox extends CM_VnoteLazyLoadForm
  implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, View.OnCreateContextMenuListener, AdapterView.OnItemSelectedListener, AdListener2, VnotesUris, ActivityStateListener, ResultListener, UpgradeResultListener, ActivityResultHandler, MessageFilter
{
  /**
   * The live inbox, published by onCreate and cleared by onDestroy only when the activity is
   * finishing, so getInstance returns null before the first creation and after a finishing
   * destroy.
   */
  private static CM_VnoteInbox instance;
  static int debugLevel;
  /**
   * Number of line-filter badge slots. It sizes filterLayouts, filterCounts and filterIcons in
   * onCreate and caps the header loops in updateInboxHeader.
   */
  private static int maxPreviewItems = 5;
  TextView headerText;
  Button titleButton;
  private ProgressDialog progressDialog;
  /**
   * Version text captured from UpgradeManager whenever the update-installed dialog 49 is queued.
   */
  private String autoUpdateVersion;
  ActionMode actionMode;
  private RelativeLayout mwiSection;
  private TextView leftText;
  private Button callVoicemailButton;
  ProgressDialog vttLoadingDialog;
  private Button downloadPendingButton;
  private TextView emptyView;
  private ImageView leftTextIcon;
  private TextView leftTextSuffix;
  /**
   * Parallel arrays indexed by line number: slot j holds the layout, count text and icon of line
   * j. They exist only when VnoteManager.sharedLinesEnabled was true at onCreate.
   */
  private RelativeLayout[] filterLayouts;
  private TextView[] filterCounts;
  private ImageView[] filterIcons;
  /**
   * True when the pending upgrade must be taken. It is set from bit 2 of message 0, from the
   * no-prompt extra of the upgrade-check intent, or from saved state under "pending_f_upgrade",
   * and it makes handleUpgradeCheck pick dialog 13 over the optional dialogs.
   */
  private boolean upgradeMandatory;
  /**
   * Current line filter. 99999 means every line; any other value selects one line for buildQuery
   * and the header. It starts from the "preference_inbox_filter" preference and is saved under
   * "line_type".
   */
  int lineType;
  DialogQueueManager mAlertHelper;
  /**
   * Ids still unmoved when a batch move stops on a folder limit (batchTotal - processedCount);
   * onPrepareDialog puts it into dialog 42.
   */
  private int remainingCount;
  private String currentLanguage;
  boolean useUpgradeDialogTheme;
  private RelativeLayout adContainer;
  private AdBanner adView;
  private View adsSeparator;
  /**
   * True only when onCreate got no saved state. It gates handleStartupAlerts and the privacy
   * checks in onResume, and onPause clears it, so these run on the first resume only.
   */
  private boolean firstResume;
  ProgressDialog movingDialog;
  ProgressDialog deletingDialog;
  Dialog languageChangeDialog;
  ListView listView;
  ListItemHolder selectedItemHolder;
  boolean mMwiShown = false;
  /**
   * Row ids (Integer) of the selected messages. Batch delete and batch move read it,
   * restoreCheckedItems turns it back into list checks, and it survives configuration changes
   * through saved state or the non-configuration instance. A batch move removes the head entry
   * after each successful step.
   */
  ArrayList checkedIds = null;
  BluetoothPopup toaster = null;
  /**
   * Messages that failed to send, counted in handleStartupAlerts; dialog 38 uses it for its number
   * and its singular or plural word.
   */
  private int unsentCount = 0;
  String contextPhone = "";
  /**
   * Value of VnoteUtils.getMessageCount(true), shown first in the header as "(total of listed)".
   */
  private int totalCount = 0;
  int photoID = 0;
  /**
   * Archive address fetched for context item 15; an empty value sends the user to setup dialog 20
   * instead of showing the confirmation toast.
   */
  private String carbonCopyAddress = "";
  /**
   * Error code from event 134. -1 means none, and onCreateDialog builds dialog 29 only when a code
   * has been stored.
   */
  private int vttErrorCode = -1;
  int sortOrder = 0;
  /**
   * Counters for one batch run: batchTotal is the selection size at start, deletedCount is what
   * deleteVnotes reported, processedCount is how many ids were moved. cancelRequested is checked
   * at the start of each delete or move step.
   */
  int batchTotal = 0;
  int deletedCount = 0;
  int processedCount = 0;
  boolean cancelRequested = false;
  /**
   * SQL selection for the list cursor, built by buildQuery from lineType and saved under
   * "sel_key".
   */
  private String currentQuery = null;
  /**
   * Makes dialog 3 appear once: markInboxFull sets it, callers test it first, and event 115
   * (auto-delete) resets it.
   */
  boolean inboxFull = false;
  boolean mwiOn = false;
  /**
   * Lets reloadCursor ask UpgradeManager for an update only once per activity; the upgrade-check
   * intent and restored state ("did_upgrade") can preset it.
   */
  boolean upgradeChecked = false;
  /**
   * Set when an upgrade dialog (13, 14 or 31) is built and cleared in onPause; while set,
   * handleUpgradeCheck does not queue another upgrade dialog.
   */
  boolean upgradeDialogShowing = false;

  /**
   * Before API 14 there is no action bar here, so the method only picks up the selection that
   * onRetainNonConfigurationInstance handed over and stops. From API 14 it replaces the action bar
   * content with the custom compose layout. onCreate and onConfigurationChanged both call it.
   */
  private void setupActionBar()
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      checkedIds = ((ArrayList)getLastNonConfigurationInstance());
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      return;
    ActionBar actionBar = getActionBar();
    // Only the custom compose view is shown.
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setCustomView(R.layout.custom_compose_action);
  }

  /**
   * Returns the view that the folder drop-down controller attaches to: the TitleSection in the
   * layout before API 14, or the custom action bar view installed by setupActionBar.
   */
  private View getTitleView() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      return findViewById(R.id.TitleSection);
    }
    ActionBar actionBar = getActionBar();
    return actionBar.getCustomView();
  }

  /**
   * Rebuilds the list cursor from the current sort order and currentQuery, hands it to the
   * adapter, refreshes the count and header, and starts the one-time update check. onResume,
   * onRequestFinished, applyFilter and several events all end here, so it must stay idempotent.
   */
  private void reloadCursor()
  {
    int tempSortOrder = VnoteManager.getInstance().getSortOrder();
    if (tempSortOrder != sortOrder) {
      sortOrder = tempSortOrder;
    }
    loadVnoteList(R.layout.vnotes_inbox_list_item, sortOrder, false);

    VnoteUtils.getInboxCount(this, mDirId);
    // The previous cursor is closed before the field is replaced, so repeated reloads don't leave
    // old cursors open.
    if (mCursor != null)
    {
      if (!mCursor.isClosed()) {
        mCursor.close();
      }
      mCursor = null;
    }
    // The selection limits rows to this directory, joins on _id=record_id, and drops file_type 2
    // and deleted rows. It is taken from currentQuery, so the line filter applies.
    mCursor = getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_URI, VNOTE_PROJECTION, currentQuery, null, getSortOrder(sortOrder));
    int count = 0;
    if (mCursor != null) {
      count = mCursor.getCount();
      // The adapter gets the new cursor first and only then recomputes its page size and schedules
      // a reload, so the page size is worked out against the new row count.
      getAdapter().setCursor(mCursor);
      getAdapter().loadPageSize();
      getAdapter().requestReload();

      // Unread state is loaded into VnoteManager only when the selection is exactly the unfiltered
      // base query (shared lines off, or lineType 99999), so a line filter never feeds the manager
      // a partial unread count.
      if (currentQuery.compareTo("dir_id=3 AND _id=record_id AND file_type!=2 AND is_deleted=0") == 0) {
        VnoteManager.getInstance().loadUnreadFromCursor(mCursor);
      }
    }

    if (speakerController != null)
      speakerController.setCount(count);
    updateInboxHeader();

    // The flag is set before the check is requested, so a reload triggered again while the check
    // is running will not start a second check. A finishing activity skips the check.
    if ((!isFinishing()) && (!upgradeChecked))
    {
      Logger.logDebug(6, "doUpgradeCheck");
      upgradeChecked = true;
      Logger.logDebug(6, "upgradeResult: " + UpgradeManager.getInstance().checkForUpdate(VnoteManager.getInstance(), true, false));
    }
  }

  /**
   * Clears every check, then checks each list position whose adapter id appears in checkedIds. Ids
   * that are no longer listed are skipped. Example: checkedIds [42, 7] with adapter ids 7, 13, 42
   * at positions 0 to 2 checks positions 2 and 0.
   */
  private void restoreCheckedItems()
  {
    getListView().clearChoices();
    if (checkedIds != null) {
      ListView lstView = getListView();

      int checkListSize = checkedIds.size();
      int totalCount = mAdapter.getCount();

      List checkedPos = new ArrayList();
      for (int i = 0; i < checkListSize; i++) {
        for (int j = 0; j < totalCount; j++) {
          if (((Integer)checkedIds.get(i)).intValue() == mAdapter.getItemId(j)) {
            checkedPos.add(Integer.valueOf(j));
          }
        }
      }
      int size = checkedPos.size();
      for (int k = 0; k < size; k++)
        lstView.setItemChecked(((Integer)checkedPos.get(k)).intValue(), true);
    }
  }

  /**
   * With shared lines, writes the header title or "filtered by" line and the per-line count
   * badges; without them, only feeds the count to the drop-down controller. In both modes, sandbox
   * builds also toggle the empty-list label. msgCount comes from the adapter, or from a direct
   * inbox count before the adapter exists.
   */
  private void updateInboxHeader()
  {
    if (VnoteManager.sharedLinesEnabled) {
      Vector lineInfo = VnoteManager.getInstance().getLines();
      int msgCount = 0;
      if (mAdapter != null)
        msgCount = mAdapter.getCount();
      else
        msgCount = VnoteUtils.getInboxCount(this, 3);
      // limit = min(maxPreviewItems, line count). Example: 3 lines gives 3 badges; 8 lines gives
      // 5.
      int limit = maxPreviewItems;
      if (VnoteUtils.getLineCount() <= maxPreviewItems)
        limit = VnoteUtils.getLineCount();
      totalCount = VnoteUtils.getMessageCount(true);

      if (lineType == 99999) {
        if (leftTextIcon != null)
          leftTextIcon.setVisibility(View.GONE);
        if (leftTextSuffix != null)
          leftTextSuffix.setVisibility(View.GONE);
        if (leftText != null) {
          // Example: getMessageCount(true) = 4 and 12 listed rows produce the inbox title followed
          // by " (4 of 12)".
          String msgFormat = getString(R.string.title_vnotes_inbox) + " (" + totalCount + " of " + msgCount + ")";

          leftText.setText(msgFormat);
        }
        if (lineInfo != null) {
          // Each badge takes its count from the line vector and its colour and icon from the line
          // index. Any exception for a slot (a short vector, a missing view) is swallowed, so that
          // slot keeps its previous look.
          for (int j = 0;j < limit; j++) {
            try {
              int count = ((LineInfo)lineInfo.get(j)).count;
              filterLayouts[j].setVisibility(View.VISIBLE);
              filterCounts[j].setText(String.valueOf(count));
              filterCounts[j].setTextColor(VnoteUtils.getLineColor(j));
              filterIcons[j].setImageResource(VnoteUtils.getLineTypeIcon(j));
            }
            catch (Exception ex) {
            }
          }
        }
        else  for (int j = 0; j < limit; j++) {
            filterLayouts[j].setVisibility(View.GONE);
          }
      } else {
        // Filtered mode: the header shows the "filtered by" text with the icon, address and colour
        // of the chosen line, then every badge is shown and the active line's badge is hidden.
        if (leftTextIcon != null)
          leftTextIcon.setVisibility(View.VISIBLE);
        if (leftTextSuffix != null)
          leftTextSuffix.setVisibility(View.VISIBLE);
        leftText.setText(R.string.filtered_by);
        leftTextIcon.setImageResource(VnoteUtils.getLineTypeIcon(lineType));
        leftTextSuffix.setText(VnoteUtils.getAddressForLine(lineType, true));
        leftTextSuffix.setTextColor(VnoteUtils.getLineColor(lineType));

        for (int j = 0; j < limit; j++) {
          try {
            int count = ((LineInfo)lineInfo.get(j)).count;
            filterLayouts[j].setVisibility(View.VISIBLE);
            filterCounts[j].setText(String.valueOf(count));
            filterCounts[j].setTextColor(VnoteUtils.getLineColor(j));
            filterIcons[j].setImageResource(VnoteUtils.getLineTypeIcon(j));
          }
          catch (Exception ex)
          {
          }
        }
        for (int j = 0; j < limit; j++) {
          try {
            filterLayouts[j].setVisibility(View.VISIBLE);
          }
          catch (Exception ex)
          {
          }
        }
        try {
          // Hides the badge of the line now used as filter; an index outside the badge array
          // throws and is ignored.
          filterLayouts[lineType].setVisibility(View.GONE);
        }
        catch (Exception localException2)
        {
        }
      }
      if (BuildFlags.sandboxEnabled)
      {
        emptyView.setText(R.string.inbox_list_empty);
        // The empty label keeps its layout space when hidden.
        emptyView.setVisibility(msgCount == 0 ? View.VISIBLE : View.INVISIBLE);
      }
    }
    else
    {
      // Without shared lines there are no badges; only the count shown by the drop-down controller
      // and the empty label change.
      int msgCount = 0;

      if (mAdapter != null)
        msgCount = mAdapter.getCount();
      else {
        msgCount = VnoteUtils.getInboxCount(this, 3);
      }
      totalCount = VnoteUtils.getMessageCount(true);
      if (speakerController != null) {
        speakerController.setCount(msgCount);
      }
      if (BuildFlags.sandboxEnabled) {
        emptyView.setText(R.string.inbox_list_empty);
        emptyView.setVisibility(msgCount == 0 ? View.VISIBLE : View.INVISIBLE);
      }
    }
  }

  /**
   * Queues the first-launch alerts in a fixed order through mAlertHelper: easy-button notice,
   * inbox full, VTT loading, what's-new, pending actions, auto-forward, provisioning, personalize,
   * unsent messages, then whatever VnoteUtils adds. onCreate calls it only when firstResume is
   * true.
   */
  private void handleStartupAlerts()
  {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    Boolean obj = Boolean.valueOf(pref.getBoolean("preference_easybutton_enabled", false));

    if (obj.booleanValue()) {
      mAlertHelper.showDialogWithPriority(50, DialogQueueManager.highPriority);
    }

    if ((!inboxFull) && (VnoteManager.getInstance().isInboxFull()))
      markInboxFull();
    if (Config.vttEnabled) {
      int vttState = VnoteManager.getCachedVttSubscription().getState();
      Logger.logInfo(6, "handleVTTLoadingAnimationAlert: CurState= " + vttState);
      // VTT subscription state 1 shows loading dialog 27 and posts message 3 to fire after 60
      // seconds; handleMessage turns that timeout into error dialog 30 unless
      // removeVttLoadingAlert cancels message 3 first.
      if (vttState == 1) {
        mAlertHelper.showDialog(27);

        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, 60000L);
      } else {
        removeVttLoadingAlert();
        Logger.logInfo(6, "handleVTTLoadingAnimationAlert: Cur state is not NEVER");
      }
      handleWhatsNewAlerts();
      VnoteUtils.showActionDialog(this, mAlertHelper);
      VnoteManager.showActivationToast(this);

      SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
      boolean enabled = p.getBoolean("preference_show_auto_forward_dialog", false);

      SubscriptionState subState = SubscriptionManager.getSubscription();
      // Counts as no account when there is no subscription state or its account number is blank.
      boolean nullSubAccount = (subState == null) || (StringUtil.isBlank(subState.accountNumber));

      // The auto-forward prompt (152) appears at most once: its preference is cleared right after
      // the dialog is queued, and only when no subscription account exists.
      if ((enabled) && (nullSubAccount))
      {
        mAlertHelper.showDialogWithPriority(152, DialogQueueManager.highPriority);

        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("preference_show_auto_forward_dialog", false);
        editor.commit();
      }
    }

    SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
    // The provisioning result is checked while "preference_vnotes_show_prov_alert" is true:
    // failure type 2 queues dialog 10, type 1 shows a success toast and clears the preference
    // here.
    if (p.getBoolean("preference_vnotes_show_prov_alert", true))
      if (VnoteManager.getInstance().getProvisionFailureType() == 2)
        mAlertHelper.showDialog(10);
      else if (VnoteManager.getInstance().getProvisionFailureType() == 1) {
        toaster.showMessage(this, getString(R.string.dialog_message_prov_success));
        toaster.showAtDefault();
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean("preference_vnotes_show_prov_alert", false);
        editor.commit();
      }

    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_vnotes_show_personalize", true)) {
      mAlertHelper.showDialog(7);
    }

    // Stored in a field so that onCreateDialog can word dialog 38 in the singular or plural.
    unsentCount = VnoteUtils.getVnoteCount(this, 1, true);

    if (unsentCount > 0) {
      mAlertHelper.showDialog(38);
    }

    VnoteUtils.checkStartupAlerts(this, mAlertHelper);

    VnoteUtils.showPendingDialog(mAlertHelper, this);

    // When VTT is disabled, the "what is voicemail" dialog 206 appears once and its preference is
    // cleared through VnoteManager.
    if ((!Config.vttEnabled) && (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_vvm_show_what_is_voicemail", false))) {
      mAlertHelper.showDialog(206);
      VnoteManager.setPreferenceBoolean("preference_vvm_show_what_is_voicemail", false);
    }
  }

  /**
   * Queues dialog 204 when the manager reports what's-new content and the shown-flag is still
   * false, and dialog 206 when the what-is flag is set. It clears neither flag.
   * handleStartupAlerts and events 127/128 call it.
   */
  private void handleWhatsNewAlerts()
  {
    boolean isWhatsNew = VnoteManager.getInstance().isWhatsNewAvailable();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    boolean isWhatsNewShown = prefs.getBoolean("preference_show_whats_new_voicemail", false);
    boolean isWhatIs = prefs.getBoolean("preference_show_what_is_voicemail", false);

    if ((!isWhatsNewShown) &&
      (isWhatsNew)) {
      mAlertHelper.showDialog(204);
    }

    if (isWhatIs)
      mAlertHelper.showDialog(206);
  }

  /**
   * Acts only after the VTT subscription has left state 1: it cancels the pending 60-second
   * timeout (message 3), removes loading dialog 27 and drops the reference. In state 1 the dialog
   * and the timeout stay.
   */
  private void removeVttLoadingAlert()
  {
    int state = VnoteManager.getCachedVttSubscription().getState();
    Logger.logInfo(6, "removeVTTLoadingAnimationAlert: state =  " + state);

    if (state != 1) {
      if (handler.hasMessages(3)) {
        Logger.logInfo(6, "remove EVT_VTT_LOAD_ANIMATION_CANCEL");
        handler.removeMessages(3);
      }
      Logger.logInfo(6, "removing dialog anyways onREmoveloading alert");
      mAlertHelper.removeDialog(27);
      vttLoadingDialog = null;
    }
  }

  /**
   * Shows the inbox-full dialog and records that it was shown, so callers that test inboxFull
   * first will not show it again until event 115 resets the flag.
   */
  private void markInboxFull()
  {
    mAlertHelper.showDialog(3);
    inboxFull = true;
  }

  /**
   * Walks the adapter cursor from the first row and stops at the first audio row whose flags in
   * column 7 lack bit 2 (the read bit also tested by isRead). It moves the shared cursor, leaving
   * it on the matching row or past the end. A null or empty cursor gives false.
   */
  private boolean hasUnheardMessages() {
    boolean hasUnread = false;

    Cursor cursor = getAdapter().getCursor();
    if ((cursor != null) && (cursor.moveToFirst())) {
      do
      {
        if (((cursor.getInt(7) & 2L) == 0L) && (VnoteUtils.isAudioType((long)cursor.getInt(cursor.getColumnIndex("file_type"))))) {
          hasUnread = true;
          break;
        }
      }while (cursor.moveToNext());
    }

    return hasUnread;
  }

  /**
   * Re-runs applyFilter with the current lineType, rebuilding currentQuery and reloading the
   * cursor.
   */
  private void reapplyFilter() {
    applyFilter(lineType);
  }

  /**
   * Drops queued handler work so nothing fires after pause or destroy: upgrade results (0),
   * install results (1), upgrade cancel (2), the VTT timeout (3) together with dialog 27, the
   * privacy URL (4), and batch delete (12) and move (11) steps with their progress dialogs 43 and
   * 39. Removing 11 or 12 stops a batch that is still running. Dialog-manager timeouts are
   * cancelled as well.
   */
  private void removePendingMessages()
  {
    if (handler != null) {
      if (handler.hasMessages(0))
        handler.removeMessages(0);
      if (handler.hasMessages(1))
        handler.removeMessages(1);
      if (handler.hasMessages(2))
        handler.removeMessages(2);
      if (handler.hasMessages(3)) {
        Logger.logDebug(6, "removehandlrMsgs EVT_VTT_LOAD_ANIMATION_CANCEL ");
        handler.removeMessages(3);
        mAlertHelper.removeDialog(27);
        vttLoadingDialog = null;
      }
      if (handler.hasMessages(12)) {
        handler.removeMessages(12);
        removeDialog(43);
      }
      if (handler.hasMessages(11)) {
        handler.removeMessages(11);
        removeDialog(39);
      }
      if (handler.hasMessages(4)) {
        handler.removeMessages(4);
      }

      VnoteDialogManager.getInstance().cancelTimeouts();
    }
  }

  /**
   * At 150 or more inbox messages the full banner is shown; on versions before API 14 with MWI on,
   * the download-pending button is also disabled, and it is re-enabled below the threshold.
   */
  private void updateFullMessageBanner() {
    int vvmReadCount = VnoteUtils.getInboxCount(this, 3);

    if (vvmReadCount >= 150) {
      TextView tv = (TextView)findViewById(R.id.fullMessage);
      tv.setText(getResources().getString(R.string.inbox_full_alert));
      tv.setVisibility(View.VISIBLE);
      if ((mwiOn) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
        findViewById(R.id.btnDownloadPending).setEnabled(false);
      }
    } else {
      findViewById(R.id.fullMessage).setVisibility(View.GONE);
      if ((mwiOn) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
        findViewById(R.id.btnDownloadPending).setEnabled(true);
      }
    }
  }

  /**
   * removeDialog discards the managed dialog, so the next showDialog(39) builds a fresh one
   * through onCreateDialog; clearing the field keeps the null checks elsewhere correct.
   */
  private void dismissMoveProgress() {
    if (movingDialog != null) {
      removeDialog(39);
      movingDialog = null;
    }
  }

  /**
   * Same pattern for the delete progress dialog 43.
   */
  private void dismissDeleteProgress() {
    if (deletingDialog != null) {
      removeDialog(43);
      deletingDialog = null;
    }
  }

  /**
   * Cleanup after a cancelled batch: closes any showing progress dialog, refreshes the list if a
   * cursor exists, updates the controller count, and re-applies checkedIds to the list.
   */
  final void onOperationsFinished()
  {
    if ((movingDialog != null) && (movingDialog.isShowing())) {
      dismissMoveProgress();
    }
    if ((deletingDialog != null) && (deletingDialog.isShowing())) {
      dismissDeleteProgress();
    }
    if (getAdapter().getCursor() != null) {
      onRequestFinished();
    }

    if (speakerController != null) {
      speakerController.setCount(mAdapter.getCount());
    }

    restoreCheckedItems();
  }

  /**
   * Shows the moved-to-SD toast with processedCount as the plural quantity; nothing appears if no
   * id was moved.
   */
  final void showMovedToSdToast()
  {
    if (processedCount > 0) {
      String msg = VnoteManager.formatQuantityCount(getApplicationContext(), R.plurals.toast_message_moved_to_sd_card, processedCount);

      toaster.setContent(getString(R.string.toast_title_moved_to_sd_card), msg);

      toaster.showAtDefault();
    }
  }

  /**
   * After a batch delete, tells the user the deleted messages can be restored, but only when
   * something was deleted and delete mode is not 2.
   */
  private void showRestoredToast()
  {
    if (deletedCount > 0)
    {
      boolean restored = VnoteManager.getInstance().getDeleteMode() == 2;
      if (!restored) {
        String msg = VnoteManager.formatQuantityCount(getApplicationContext(), R.plurals.toast_message_canbe_restored_to_inbox, deletedCount);

        toaster.setContent(getString(R.string.toast_title_moved_to_deleted_folder), msg);
        toaster.showAtDefault();
      }
    }
  }

  private void uncheckAllItems()
  {
    for (int i = 0; i < mAdapter.getCount(); i++)
      getListView().setItemChecked(i, false);
  }

  /**
   * With feature 2 on and verbose mode, the banner is created and added once (when adView is null
   * and the container is empty) and resumed on later calls. The container is pinned to the bottom,
   * the MWI section is placed above it, a request with the last known location is loaded, and
   * feature 1 adds an "ad-request" analytics event. Feature 2 on without verbose mode only hides
   * the views; feature 2 off destroys the banner through hideAd.
   */
  final void refreshAd()
  {
    FeatureFlags.getInstance();
    if (FeatureFlags.isFeatureEnabled(2)) {
      if (BuildFlags.verboseMode) {
        adContainer = ((RelativeLayout)findViewById(R.id.adContainer));
        adsSeparator = findViewById(R.id.ads_separator);
        adContainer.setVisibility(View.VISIBLE);
        if ((adView == null) && (adContainer.getChildCount() == 0)) {
          adView = AdTracker.getAdView(this);
          adContainer.addView((View)adView);
        } else {
          adView.resume();
        }
        adsSeparator.setVisibility(View.GONE);
        // The ad container is pinned to the bottom and centred horizontally. The MWI section is
        // then placed above it.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.setLayoutParams(rllp);
        RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rllp2.addRule(RelativeLayout.ABOVE, R.id.adContainer);
        RelativeLayout rv = (RelativeLayout)findViewById(R.id.mwiSection);
        rv.setLayoutParams(rllp2);
        LocationListener ad = AdTracker.createAdRequest();
        Location mLocation = VnoteUtils.getLastLocation();
        if (mLocation != null) {
          // A location is attached to the ad request only when VnoteUtils has one.
          ad.CM_SetLocation(mLocation);
        }
        adView.loadAd(ad);

        FeatureFlags.getInstance();
        if (FeatureFlags.isFeatureEnabled(1)) {
          // The analytics and ad session ids are refreshed before each ad request so that later
          // events from the ad callbacks carry them.
          sessionId = AnalyticsManager.getSessionId();
          adSessionId = AnalyticsManager.getSessionId();
          AdTracker.trackAdEvent("ad-request", sessionId, adSessionId, "load", VnoteUtils.getAdTarget());
        }
        adView.setAdListener(this);
      }
      else
      {
        if (adContainer != null) {
          adContainer.setVisibility(View.GONE);
        }
        if (adView != null)
          adView.setVisibility(View.GONE);
      }
    }
    else {
      hideAd();
    }
  }

  /**
   * Hides the container, destroys and detaches the banner and clears adView, so the next refreshAd
   * builds a new one. onStop calls it, so each visible period gets its own banner.
   */
  private void hideAd()
  {
    if (adContainer != null)
      adContainer.setVisibility(View.GONE);
    if (adView != null) {
      adView.setVisibility(View.GONE);
      adView.destroy();
      if (adContainer != null)
        adContainer.removeView((View)adView);
      adView = null;
    }
    if (adsSeparator != null) {
      adsSeparator.setVisibility(View.GONE);
    }
  }

  /**
   * Used after resume and events 143/146: stops playback, redraws rows from the current data and
   * refreshes the ad.
   */
  private void refreshAfterChange()
  {
    stopPlayback();

    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }

    refreshAd();
  }

  /**
   * Builds "<voicemail count> <of> <unreadCount>" from the "of" string resource, or just the
   * unread count when the voicemail count is 0. Example: 4 and 9 give "4 of 9"; 0 and 9 give "9".
   */
  public static String formatMessageCount(Context c, int unreadCount) {
    String res = "";

    int voicemailCount = VnoteUtils.getMessageCount(true);

    if (voicemailCount > 0) {
      res = res + voicemailCount + " " + c.getResources().getString(R.string.of) + " ";
    }

    res = res + unreadCount;

    return res;
  }

  // The action InboxActionTask last ran (1 read, 2 unread); 3 while none has run.
  Integer pendingAction = Integer.valueOf(3);

  // InboxActionTask calls this off the UI thread once the marks are stored.
  final void reloadInboxAdapter() {
    // onRequestFinished queries the provider and updates the adapter, header and menu, so it is
    // posted to the main thread instead of being run from the caller's thread.
    runOnUiThread(this::onRequestFinished);
  }

  // Shows a progress dialog and queues the mark read/unread request.
  void markMessages(int action, ArrayList ids, ArrayList flags)
  {
    // Message 13 carries the id and flag lists in obj (ids first, then flags), the action in arg1
    // and directory 3 in arg2. It is sent 250 ms later, after the progress dialog is shown;
    // handleMessage passes a copy to VnoteManager unless arg1 is 3.
    Message msg = Message.obtain();
    msg.what = 13;
    ArrayList lists = new ArrayList();
    lists.add(ids);
    lists.add(flags);
    msg.obj = lists;
    msg.arg1 = action;
    msg.arg2 = 3;
    String progressMessage = "";
    // Action 3 takes the wording from the manager's current mark state; 1 and 2 choose the read or
    // unread plural. Any other value leaves the progress text empty.
    switch (action == 3 ? VnoteManager.getInstance().getMarkState() : action) {
    case 1:
      progressMessage = VnoteManager.getQuantityString(this, R.plurals.dialog_message_mark_vnotes_read, ids.size());
      break;
    case 2:
      // For unread with an empty id list, the plural quantity comes from the checked list
      // positions instead. Example: positions 1 and 4 checked give 2.
      int size = ids.size();
      if (size == 0) {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < mAdapter.getCount(); i++) {
          if (checkedPositions.get(i)) {
            size++;
          }
        }
      }
      progressMessage = VnoteManager.getQuantityString(this, R.plurals.dialog_message_mark_vnotes_unread, size);
      break;
    default:
      break;
    }
    showProgress(progressMessage);
    handler.sendMessageDelayed(msg, 250L);
  }

  /**
   * Acts only in verbose mode. An active response with a non-empty URL posts message 4 with no
   * delay, and only while the subscription is suspended; handleMessage then opens the page and
   * clears the pending opt-in flag.
   */
  void handlePrivacyResponse(VttStatusResponse rsp)
  {
    if ((BuildFlags.verboseMode) && (rsp != null)) {
      Logger.logDebug(6, "handlePrivacyResponseEvent ");
      if (rsp.active)
      {
        Logger.logDebug(6, "PrivacyAdoptin feature supported");
        String url = rsp.url;
        if (!TextUtils.isEmpty(url)) {
          if (SubscriptionManager.isSuspended()) {
            Logger.logDebug(6, "open url command :: permission %s %s", new Object[] { url, rsp.message });

            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = url;
            handler.sendMessageDelayed(msg, 0L);
          } else {
            Logger.logDebug(6, "User is not eligible for privacy opt-in webforms");
          }
        }
        else {
          Logger.logDebug(6, "no open url command :: permission %s", new Object[] { rsp.message });
        }
      }
      else {
        Logger.logDebug(6, "PrivacyAdoptin feature not supported");
      }
    }
  }

  /**
   * Each call creates a new indeterminate dialog stored in progressDialog, which event 144 and
   * onPause dismiss. Back is consumed by BackKeyConsumeListener and outside touches don't cancel
   * it.
   */
  private void showProgress(String msg) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(getString(R.string.dialog_title_please_wait));
    progressDialog.setIndeterminate(true);
    progressDialog.setMessage(msg);
    progressDialog.setOnKeyListener(new BackKeyConsumeListener(this));
    progressDialog.show();
    progressDialog.setCanceledOnTouchOutside(false);
  }

  /**
   * A message counts as read when bit 2 is set in the flags column (index 7) of the given cursor
   * row.
   */
  static boolean isRead(Cursor cursor)
  {
    boolean isRead = (cursor.getInt(7) & 2L) != 0L;
    Logger.logInfo(6, "isRead flag %d", new Object[] { Boolean.valueOf(isRead) });
    return isRead;
  }

  void updateUpgradePrompt(boolean show)
  {
    VnoteManager.setUpgradePreferences(this, false, show);
    VnoteManager.clearUpgradeNotification();
  }

  /**
   * Records the MWI state in mwiOn, shows or hides the MWI section, and saves it under
   * "preference_vnotes_mwi", which onResume reads back. Before API 14 the download-pending button
   * follows the 150-message limit; from API 14 the button holder is hidden and the menu is
   * rebuilt, because the retry item depends on mwiOn.
   */
  private void updateSpeakerButton(boolean speakerOn)
  {
    mwiOn = speakerOn;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      findViewById(R.id.mwiButtonHolder).setVisibility(View.GONE);
    } else {
      if (VnoteUtils.getInboxCount(this, 3) >= 150)
        findViewById(R.id.btnDownloadPending).setEnabled(false);
      else
        findViewById(R.id.btnDownloadPending).setEnabled(true);
    }
    if (speakerOn) {
      mwiSection.setVisibility(View.VISIBLE);
      ((TextView)findViewById(R.id.mwiText)).setText(R.string.inbox_mwi_text);

      callVoicemailButton.setFocusable(true);
    } else {
      mwiSection.setVisibility(View.GONE);
      callVoicemailButton.setFocusable(false);
    }
    SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    prefEditor.putBoolean("preference_vnotes_mwi", speakerOn);
    prefEditor.commit();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      invalidateOptionsMenu();
  }

  /**
   * Uses checkedIds as already prepared by the caller (unlike startBatchMove, which re-reads the
   * selection). It resets the counters, shows progress dialog 43, and posts message 12 after 250
   * ms for handleMessage to delete the batch.
   */
  void startBatchDelete()
  {
    stopPlayback();
    batchTotal = checkedIds.size();
    cancelRequested = false;
    deletedCount = 0;
    Message msg = Message.obtain();
    msg.what = 12;
    handler.sendMessageDelayed(msg, 250L);
    showDialog(43);
  }

  /**
   * Does nothing unless showForcedDialog is true. Without space, dialog 19 appears. With install
   * permission and no upgrade dialog already up, dialog 13 is shown for a mandatory upgrade or 14
   * for an optional one the manager wants shown. Without install permission, an upgrade dialog
   * already up clears upgradeMandatory; otherwise 13 for mandatory or 31 (medium priority) for
   * optional.
   */
  private void handleUpgradeCheck(boolean showForcedDialog)
  {
    if (showForcedDialog) {
      if (UpgradeManager.hasSpaceForUpgrade()) {
        if (UpgradeManager.canInstallPackages()) {
          if (!upgradeDialogShowing) {
            boolean toShow = VnoteManager.shouldShowOptionalUpgrade(this);

            if (upgradeMandatory) {
              mAlertHelper.showDialogWithPriority(13, DialogQueueManager.highPriority);
            } else if (toShow) {
              mAlertHelper.showDialogWithPriority(14, DialogQueueManager.highPriority);
            }
          }
        }
        else if (upgradeDialogShowing) {
          upgradeMandatory = false;
        } else if (showForcedDialog)
        {
          boolean toShow = VnoteManager.shouldShowOptionalUpgrade(this);

          if (upgradeMandatory) {
            mAlertHelper.showDialogWithPriority(13, DialogQueueManager.highPriority);
          }
          else if (toShow)
            mAlertHelper.showDialogWithPriority(31, DialogQueueManager.mediumPriority);
        }
      }
      else {
        mAlertHelper.showDialogWithPriority(19, DialogQueueManager.highPriority);
      }
    }
  }

  public static CM_VnoteInbox getInstance()
  {
    return instance;
  }

  /**
   * Snapshots the current list selection into checkedIds, fixes batchTotal, zeroes processedCount,
   * shows progress dialog 39, and posts the first move step (message 11) after 250 ms.
   */
  void startBatchMove()
  {
    stopPlayback();
    cancelRequested = false;
    checkedIds = getCheckedIds();
    batchTotal = checkedIds.size();
    processedCount = 0;
    showDialog(39);
    Message msg = Message.obtain();
    msg.what = 11;
    handler.sendMessageDelayed(msg, 250L);
  }

  /**
   * Returns the decimal text of VnoteUtils.getMessageCount(true).
   */
  public static String getMessageCountText() {
    StringBuffer buf = new StringBuffer();
    buf.append(VnoteUtils.getMessageCount(true));
    return buf.toString();
  }

  /**
   * -1 means there is no position and returns false. Unless delete mode is 2, a deleted folder
   * (directory 6) holding 150 or more messages blocks the delete and shows dialog 34. Otherwise
   * the row id at that position is deleted and the result of deleteMessageById is returned.
   */
  final boolean deleteMessageAt(int position) {
    boolean bReturn = false;

    if (position != -1) {
      stopPlayback();

      long rowId = mAdapter.getItemId(position);

      boolean isDeletedDix = VnoteManager.getInstance().getDeleteMode() == 2;

      if ((!isDeletedDix) && (VnoteUtils.getInboxCount(getApplicationContext(), 6) >= 150))
        showDialog(34);
      else
        bReturn = deleteMessageById((int)rowId);
    }
    return bReturn;
  }

  /**
   * Posts message 10 after 1.5 s. handleMessage deletes at the adapter cursor's current position;
   * arg1 is not read there.
   */
  void scheduleDeleteCurrentMessage()
  {
    stopPlayback();
    Message msg = Message.obtain();
    msg.what = 10;
    msg.arg1 = mAdapter.getCount() - 1;
    handler.sendMessageDelayed(msg, 1500L);
  }

  /**
   * Deletes the row from directory 3, then, when the row was moved rather than purged, shows the
   * can-be-restored toast and notifies listeners. If the deleted folder has reached 150, dialog
   * 136 follows. The list is refreshed whether or not the delete succeeded.
   */
  final boolean deleteMessageById(int rowID) {
    boolean isItemDeleted = false;
    stopPlayback();
    isItemDeleted = VnoteUtils.deleteVnoteForDir(getApplicationContext(), rowID, 3);

    if (isItemDeleted) {
      if (!VnoteUtils.deletesPermanently(3)) {
        String msg = VnoteManager.formatQuantityCount(getApplicationContext(), R.plurals.toast_message_canbe_restored_to_inbox, 1);

        toaster.setContent(getString(R.string.toast_title_moved_to_deleted_folder), msg);
        toaster.showAtDefault();
      }
      VnoteManager.notifyNewVnotes(false, true, false);

      boolean isDeletedDix = VnoteManager.getInstance().getDeleteMode() == 2;

      if ((!isDeletedDix) && (VnoteUtils.getInboxCount(getApplicationContext(), 6) >= 150)) {
        showDialog(136);
      }

    }

    onRequestFinished();
    return isItemDeleted;
  }

  /**
   * Rebuilds currentQuery for the given line and reloads the cursor at once. The caller updates
   * lineType itself.
   */
  final void applyFilter(int type)
  {
    currentQuery = buildQuery(type);
    Logger.logInfo(6, "query changed to " + currentQuery);
    reloadCursor();
  }

  private static String buildQuery(int type) {
    String query = null;
    query = "dir_id=3 AND _id=record_id AND file_type!=2 AND is_deleted=0";
    if (VnoteManager.sharedLinesEnabled) {
      String uriString = "dir_id=3 AND _id=record_id AND file_type!=2 AND is_deleted=0";
      query = uriString + " AND (";
      if (type == 99999)
        query = uriString;
      else {
        query = query + "(recipient_mdns LIKE '%" + VnoteUtils.getAddressForLine(type, false) + "%')";
        query = query + ")";
      }
    }

    return query;
  }

  /**
   * Dispatches handler messages: 13 mark request, 0 upgrade result, 1 install result, 3 VTT
   * timeout, 4 privacy URL, 2 upgrade cancel, 10 delayed single delete, 12 batch delete, 11 one
   * batch move step.
   */
  @Override
  public final void handleMessage(Message msg)
  {
    boolean bReturn = true;

    switch (msg.what)
    {
    case 13:
      // Action 3 is ignored here. Other actions are copied into a new Message so VnoteManager
      // keeps its own instance rather than the one being dispatched.
      if (msg.arg1 == 3) {
        break;
      }
      stopPlayback();
      Message updateMsg = Message.obtain();
      updateMsg.copyFrom(msg);
      VnoteManager.getInstance().processMarkRequest(updateMsg);
      break;
    case 0:
      // Decodes the bits packed by onResult: bit 1 means an upgrade is available, bit 2 means it
      // is mandatory. Example: arg1 3 sets both.
      boolean upgradeAvailable = (msg.arg1 & 0x1) != 0;
      upgradeMandatory = (msg.arg1 & 0x2) != 0;

      handleUpgradeCheck(upgradeAvailable);
      break;
    case 1:
      // Install result from onActivityResult2: 0 opens the downloaded APK with the package
      // installer, 3 shows the connection-failure dialog 17, and any other code shows the general
      // failure dialog 18. The downloading dialog 15 is removed in every case.
      switch (msg.arg1) {
      case 0:
        mAlertHelper.removeDialog(15);
        try {
          Uri uri = Uri.fromFile(new File(UpgradeManager.getApkPath()));
          Intent promptInstall = new Intent("android.intent.action.VIEW");
          promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
          startActivity(promptInstall);
        } catch (Exception localException2) {
        }
        break;
      case 3:
        mAlertHelper.removeDialog(15);
        mAlertHelper.showDialog(17);
        break;
      default:
        mAlertHelper.removeDialog(15);
        mAlertHelper.showDialog(18);
        break;
      }
      break;
    // Fires 60 s after the VTT loading dialog appeared without a state change; it swaps the
    // loading dialog for verifying-account error dialog 30.
    case 3:
      Logger.logDebug(6, " EVT_VTT_LOAD_ANIMATION_CANCEL");
      mAlertHelper.removeDialog(27);
      mAlertHelper.showDialogWithPriority(30, DialogQueueManager.highPriority);
      break;
    case 4:
      Logger.logDebug(6, " launching privacy optin ui");
      String optInUrl = (String)msg.obj;
      VnoteUtils.openPrivacyWeb(this, optInUrl);
      VnoteUtils.setPrivacyOptInPending(this, false);
      break;
    case 2:
      Logger.logDebug(6, "EVT_UPGRADE_CANCEL");
      mAlertHelper.removeDialog(16);
      break;
    case 10:
      deleteMessageAt(getAdapter().getCursor().getPosition());
      break;
    // Batch delete. A cancel with ids left removes further steps, closes progress and shows the
    // restore toast. Otherwise all ids are deleted in one call: if every one went, the selection
    // is cleared; on a partial result the selection is re-read from the list, dialog 48 appears,
    // and the toast and action-mode finish are skipped. Example: 5 ids, 3 deleted, so dialog 48 is
    // shown.
    case 12:
      if ((cancelRequested) && (checkedIds.size() > 0)) {
        if ((handler != null) && (handler.hasMessages(12)))
          handler.removeMessages(12);
        dismissDeleteProgress();
        cancelRequested = false;
        onOperationsFinished();
        showRestoredToast();
        break;
      }
      if (checkedIds.size() > 0) {
        int size = checkedIds.size();
        deletedCount = VnoteUtils.deleteVnotes(getApplicationContext(), 3, checkedIds);

        if (deletedCount > 0) {
          VnoteManager.notifyNewVnotes(false, true, false);
        }
        if (deletedCount == size) {
          uncheckAllItems();
          checkedIds.clear();
        }
        else {
          restoreCheckedItems();
          checkedIds = getCheckedIds();
          showDialog(48);
          if (getAdapter().getCursor() != null) {
            onRequestFinished();
          }
          bReturn = false;
        }
      }
      // The progress dialog is removed in both the full and the partial case, after the delete
      // call has returned.
      removeDialog(43);
      if (bReturn) {
        showRestoredToast();
        if (getAdapter().getCursor() != null) {
          onRequestFinished();
        }
        if (actionMode != null) {
          actionMode.finish();
        }
      }
      break;
    // One step of a batch move. Each step moves the head id of checkedIds to the saved folder;
    // success removes that id, counts it, refreshes the list and posts the next step after 10 ms.
    // A non-zero result ends the batch with a dialog chosen by the code.
    case 11:
      IntHolder result = new IntHolder();
      IntHolder rc = new IntHolder();

      // On cancel, a partly done batch shows confirm dialog 41 with the progress so far; if
      // everything was already moved, the list is refreshed and the moved toast shown instead.
      if ((cancelRequested) && (checkedIds.size() > 0)) {
        if ((handler != null) && (handler.hasMessages(11)))
          handler.removeMessages(11);
        dismissMoveProgress();

        cancelRequested = false;
        if (processedCount < batchTotal) {
          showDialog(41);
        } else {
          onOperationsFinished();
          showMovedToSdToast();
        }
        break;
      }

      boolean bDone = false;

      if (checkedIds.size() > 0) {
        // A step runs only while movingDialog is showing; otherwise bDone stays false and no
        // further step is posted.
        if ((movingDialog != null) && (movingDialog.isShowing())) {
          // The progress text gets the step number and total as format arguments. Example:
          // batchTotal 4 and processedCount 1 pass 2 and 4.
          String formatted = VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move, batchTotal, processedCount + 1, batchTotal);

          movingDialog.setMessage(formatted);
          int nextToMove = ((Integer)this.checkedIds.get(0)).intValue();
          VnoteManager.getInstance();
          VnoteManager.copyInboxToSaved(nextToMove, result);
          if (result.value == 0) {
            checkedIds.remove(0);
            processedCount += 1;

            Message nextmsg = Message.obtain();
            nextmsg.what = 11;
            handler.sendMessageDelayed(nextmsg, 10L);
            bDone = false;

            onRequestFinished();
          } else {
            rc = result;
            bDone = true;
          }
        }
      } else {
        bDone = true;
      }

      // bDone is true after a failed move or when no ids are left. rc stays the fresh zero holder
      // on success and becomes result on failure, so rc.value tells which branch applies.
      if (bDone) {
        dismissMoveProgress();
        if (rc.value != 0) {
          // Result 11 shows dialog 42 and 12 shows dialog 36, both with remainingCount ready for
          // onPrepareDialog; 18 shows dialog 210; any other failure shows the generic dialog 129.
          // Example: 5 ids, failure on the fourth, remainingCount 2.
          if (result.value == 11) {
            remainingCount = (batchTotal - processedCount);
            showDialog(42);
          } else if (result.value == 12) {
            remainingCount = (batchTotal - processedCount);
            showDialog(36);
          } else if (result.value == 18) {
            remainingCount = (batchTotal - processedCount);
            showDialog(210);
          } else {
            showDialog(129);
          }
        } else {
          showMovedToSdToast();
          // After a full batch, the storage is checked again: dialog 143 if the SD card is not
          // mounted, else dialog 127 if it is out of free space.
          if (processedCount == batchTotal) {
            if (!VnoteUtils.isSdCardMounted())
              showDialog(143);
            else if (!VnoteUtils.hasFreeStorage())
              showDialog(127);
          }
          if (actionMode != null) {
            actionMode.finish();
          }
        }

        restoreCheckedItems();

        onRequestFinished();
      }

      break;
    default:
      break;
    }
  }

  /**
   * Runs on the upgrade checker's callback. It replaces any queued message 0 so only the newest
   * result reaches handleUpgradeCheck, packing availability into bit 1 and a non-zero mandated
   * value into bit 2 of arg1, with errorCode in arg2. Example: available and mandated give arg1 3.
   */
  @Override
  public final void onResult(UpgradeInfo info, int errorCode)
  {
    Logger.logDebug(6, "Upgrade Available: " + info.upgradeAvailable + " ForceUpgrade: " + info.mandated);
    if (handler.hasMessages(0))
      handler.removeMessages(0);
    Message msg = handler.obtainMessage();

    msg.what = 0;
    msg.arg1 = 0;
    if (info.upgradeAvailable)
      msg.arg1 |= 1;
    if (info.mandated != 0)
      msg.arg1 |= 2;
    msg.arg2 = errorCode;

    handler.sendMessage(msg);
  }

  /**
   * Event filter registered with VnoteManager in onStart and removed in onStop. Most events
   * refresh the list, header or alerts; only event 117, and event 139 with arg2 5, return true.
   */
  @Override
  public final boolean accept(int evt, long arg1, long arg2, Object obj)
  {
    switch (evt)
    {
    case 100:
      // An arg1 of 3 is the same value as this screen's mDirId. Only those events refresh
      // this list.
      if ((arg1 == 3L) && (obj != null)) {
        onRequestFinished();
        restoreCheckedItems();
        return false;
      }
      break;
    case 101:
      Logger.logInfo(6, "REMOVED " + arg1 + " " + arg2);
      if (arg1 == 3L)
        onRequestFinished();
      break;
    case 106:
      // Event 106 logs "L" when arg1 is 11 and "S" otherwise, then shows the inbox-full dialog
      // once.
      String formatted = arg1 == 11L ? "L" : "S";
      Logger.logInfo(6, "INBOXFULL %s %d", new Object[] { formatted, Long.valueOf(arg2) });
      if (!inboxFull)
        markInboxFull();
      break;
    case 111:
      Logger.logInfo(6, "CHANGED " + arg1 + " " + arg2);
      if (arg1 == 3L)
        onRequestFinished();
      break;
    case 112:
      // MWI event: arg1 0 turns the MWI section off and any other value turns it on; arg1 3 also
      // refreshes the list.
      Logger.logInfo(6, "MWI: " + arg1);
      if (arg1 == 0L)
        updateSpeakerButton(false);
      else {
        updateSpeakerButton(true);
      }
      if (arg1 == 3L)
        onRequestFinished();
      break;
    case 115:
      // After an auto-delete the list is refreshed and inboxFull is reset, so the full dialog can
      // appear again later.
      Logger.logInfo(6, "AUTODELETED num: " + arg1 + " err: " + arg2);
      onRequestFinished();
      inboxFull = false;
      break;
    case 117:
      onRequestFinished();
      return true;
    case 118:
      onRequestFinished();
      return false;
    case 120:
      if ((arg1 == 3L) && (obj != null)) {
        VnoteSnapshot cursor = (VnoteSnapshot)obj;
        if (cursor != null) {
          onRequestFinished();
        }
        return false;
      }
      break;
    case 124:
      // Line counts changed: the badges are redrawn, and the list is reloaded only when no line
      // filter is active.
      if (VnoteManager.sharedLinesEnabled) {
        updateInboxHeader();
        if (lineType == 99999)
          reloadCursor();
      }
      break;
    case 125:
      if (VnoteManager.sharedLinesEnabled) {
        // If the line named by arg1 is the current filter, the filter goes back to all lines and
        // the preference is saved. Because lineType is already 99999 when the preference listener
        // runs, onSharedPreferenceChanged does not filter a second time.
        int type = (int)arg1;
        if (type == lineType) {
          lineType = 99999;
          reapplyFilter();
          SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
          SharedPreferences.Editor editor = pref.edit();
          editor.putInt("preference_inbox_filter", 99999);
          editor.commit();
        }
        updateInboxHeader();
        if (lineType == 99999)
          reloadCursor();
      }
      break;
    case 126:
      if (VnoteManager.sharedLinesEnabled) {
        updateInboxHeader();
      }
      break;
    case 127:
    case 128:
      // Subscription or what's-new data changed: the VTT loading state, what's-new and pending
      // dialogs are re-evaluated without the dialog queue, and the ad is refreshed.
      Logger.logInfo(6, "onVnotesEvent =  " + evt);

      removeVttLoadingAlert();
      handleWhatsNewAlerts();
      VnoteUtils.showActionDialog(this, null);
      VnoteUtils.showPendingDialog(null, this);
      refreshAd();
      break;
    case 134:
      // A VTT subscription error cancels the loading timeout, stores the code for dialog 29 and
      // shows it with high priority.
      Logger.logInfo(6, "VN_EVENT_VTT_GET_SUBSCRIPTION_ERROR");
      if (handler.hasMessages(3)) {
        Logger.logInfo(6, "remove EVT_VTT_LOAD_ANIMATION_CANCEL");
        handler.removeMessages(3);
      }
      Logger.logInfo(6, "remove loading dialog anyways on sub error.");
      mAlertHelper.removeDialog(27);
      vttLoadingDialog = null;
      vttErrorCode = (int)arg1;
      mAlertHelper.showDialogWithPriority(29, DialogQueueManager.highPriority);
      break;
    case 139:
      // Result of a single SD move started from context item 23 (target directory 5). Code 11
      // shows dialog 140 and other failures show 129. Success refreshes the list, pops one
      // selected id, shows the moved toast when nothing is left selected or there is no selection
      // list, and then re-checks the card and free storage.
      if (arg2 == 5L) {
        removeDialog(150);
        IntHolder result = (IntHolder)obj;
        if (result.value != 0) {
          if (result.value == 11)
            showDialog(140);
          else
            showDialog(129);
        }
        else {
          onRequestFinished();
          if (checkedIds != null) {
            if (checkedIds.size() > 0) {
              checkedIds.remove(0);
            }
            if (checkedIds.size() == 0) {
              toaster.setContent(getString(R.string.toast_title_moved_to_sd_card), getString(R.string.toast_moved_to_sd_card));

              toaster.showAtDefault();
            }
          }
          else {
            toaster.setContent(getString(R.string.toast_title_moved_to_sd_card), getString(R.string.toast_moved_to_sd_card));

            toaster.showAtDefault();
          }

          if (!VnoteUtils.isSdCardMounted())
            showDialog(143);
          else if (!VnoteUtils.hasFreeStorage()) {
            showDialog(127);
          }
        }
        return true;
      }
      break;
    case 143:
      refreshAfterChange();
      break;
    case 144:
      // A mark request finished: the list is refreshed and any progress dialog from markMessages
      // or onResume is dismissed.
      onRequestFinished();
      if ((progressDialog != null) && (progressDialog.isShowing())) {
        progressDialog.dismiss();
        progressDialog = null;
      }
      break;
    case 146:
      refreshAfterChange();
      break;
    default:
      break;
    }

    return false;
  }

  /**
   * Records an "ad-click" analytics event with the current session ids when feature flag 1 is on.
   */
  @Override
  public final void onAdLoaded()
  {
    Logger.logInfo(6, "Ad click ");
    FeatureFlags.getInstance();
    if (FeatureFlags.isFeatureEnabled(1))
      AdTracker.trackAdEvent("ad-click", sessionId, adSessionId, null, VnoteUtils.getAdTarget());
  }

  /**
   * When a banner exists, makes it visible and records an "ad-show" analytics event if feature
   * flag 1 is on.
   */
  @Override
  public final void onAdFailed() {
    if (adView != null) {
      Logger.logInfo(6, "Ad received ");
      FeatureFlags.getInstance();
      if (FeatureFlags.isFeatureEnabled(1)) {
        AdTracker.trackAdEvent("ad-show", sessionId, adSessionId, null, VnoteUtils.getAdTarget());
      }
      adView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns null until the adapter exists.
   */
  public final Cursor getListCursor() {
    Cursor cursor = null;
    if (mAdapter != null) {
      cursor = getAdapter().getCursor();
    }

    return cursor;
  }

  /**
   * The main refresh path. It reloads the id list for directory mDirId into the shared VnoteCache,
   * creates the adapter on first use or notifies it of changes, then rebuilds the cursor, updates
   * the full banner and, from API 14, rebuilds the options menu.
   */
  @Override
  protected final void onRequestFinished() {
    VnoteCache tempIdCache = VnoteManager.getVnoteCache(mDirId);
    Cursor cursor = getContentResolver().query(VnotesUris.VNOTES_URI, ID_PROJECTION, buildSelection(), null, getSortOrder(sortOrder));

    if (cursor != null) {
      cursor.getCount();
      tempIdCache.loadIds(cursor);
      cursor.close();

      if (mAdapter == null) {
        mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item, tempIdCache, 3, false);
        setListAdapter(mAdapter);
      } else {
        mAdapter.notifyDataSetChanged();
      }
    }
    reloadCursor();
    updateFullMessageBanner();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      invalidateOptionsMenu();
  }

  @Override
  public final void onAdClosed()
  {
    Logger.logDebug(6, "onFailedToReceiveAd");
  }

  public final DialogQueueManager getAlertHelper()
  {
    return mAlertHelper;
  }

  /**
   * Install result from the upgrade flow, forwarded to handleMessage as message 1.
   */
  @Override
  public final void onActivityResult2(int code)
  {
    Message msg = handler.obtainMessage();
    msg.what = 1;
    msg.arg1 = code;
    handler.sendMessage(msg);
  }

  /**
   * Upgrade cancel result, forwarded as message 2, which removes the canceling dialog 16.
   */
  @Override
  public final void onResult(int rc)
  {
    Message msg = handler.obtainMessage();
    msg.what = 2;
    msg.arg1 = rc;
    handler.sendMessage(msg);
  }

  /**
   * Handles results by request code: 4 notifies listeners of new notes, 5 re-checks a cancelled
   * upgrade, 6 and 7 dispatch setup and survey done intents, 9 with result 2 shows playback error
   * dialog 5, 12 and 13 take speech results, 16 confirms a saved privacy choice, 14 edits the
   * picked contact, and 17 may show dialog 253.
   */
  @Override
  protected final void onActivityResult(int reqCode, int resultCode, Intent data)
  {
    super.onActivityResult(reqCode, resultCode, data);

    if (reqCode == 4) {
      Logger.logInfo(6, "Message " + data);
      VnoteManager.notifyNewVnotes(false, true, false);
      getAdapter();
      VnoteCursorAdapter.noop();
    } else if (reqCode == 5)
    {
      if (resultCode == RESULT_CANCELED) {
        Logger.logInfo(6, "Upgrade Canceled " + (upgradeMandatory ? "Mandatory" : "Optional"));
        VnoteManager.getInstance().checkUpgradeStatus();
      }
    }
    else if (reqCode == 6) {
      VnotesService.getInstance();
      VnotesService.dispatchIntent("com.lanrerex.app.vnotes.VMSSETUPDONE", 0, 0);
    }
    else if (reqCode == 7) {
      VnotesService.getInstance();
      VnotesService.dispatchIntent("com.lanrerex.app.vnotes.VTTSURVEYDONE", 0, 0);
    }
    else if (reqCode == 9) {
      if (resultCode == 2) {
        mAlertHelper.showDialog(5);
      }
    }
    else if ((reqCode == 12) || (reqCode == 13))
    {
      if (resultCode == RESULT_OK) {
        // The best speech result becomes an SMS body for request 12 or a spoken command for
        // request 13; an empty result is ignored.
        String body = VnoteUtils.getBestResult(data.getStringArrayListExtra("android.speech.extra.RESULTS"));
        Logger.logInfo(6, "VOICE_RECOGNITION_INTENT", new StringBuilder().append("VOICE_RECOGNITION_INTENT request code").append(reqCode).append("body:").append(body).toString());
        if (!TextUtils.isEmpty(body))
          if (reqCode == 12)
            VnoteUtils.sendSmsBody(this, body);
          else if (reqCode == 13)
            VnoteUtils.handleSpeechCommand(this, body);
      }
    } else if (reqCode == 16)
    {
      if (resultCode == RESULT_OK) {
        boolean isPrivacyPreferenceSaved = false;
        if (data != null) {
          isPrivacyPreferenceSaved = data.getBooleanExtra("extra_privacy_info_saved", false);
        }

        if (isPrivacyPreferenceSaved)
        {
          toaster.showMessage(this, getString(R.string.toast_message_pref_saved));
          toaster.showAtDefault();
        }
      }
    }
    else if (reqCode == 14) {
      if (resultCode == RESULT_OK) {
        // The picked contact is opened for editing with the sender address that context item 9
        // stored in contextPhone.
        Uri uri = data.getData();
        Intent intent = new Intent("android.intent.action.EDIT");
        intent.setData(uri);
        intent.putExtra("phone", contextPhone);
        startActivity(intent);
      }
    }
    else if (reqCode == 17) {
      if (resultCode == RESULT_OK) {
        boolean isWriteFailed = data != null ? data.getBooleanExtra("show_dialog", false) : false;
        if (isWriteFailed)
          showDialog(253);
      }
    }
  }

  /**
   * The first back press only dismisses a visible toast; the next one finishes the activity.
   */
  @Override
  public final void onBackPressed()
  {
    if (toaster.isVisible())
      toaster.cancel();
    else
      finish();
  }

  /**
   * The call button dials the user's own number, the speaker button resumes playback, and
   * download-pending asks the service to retry retrieval and shows a toast.
   */
  @Override
  public final void onClick(View v)
  {
    if (v == callVoicemailButton) {
      VnoteUtils.callOwnNumber(this);
    }
    if (v == speakerButton) {
      resumePlayback();
    }
    if (v == downloadPendingButton)
    {
      VnotesService.getInstance();
      VnotesService.retryRetrieve();
      toaster.showMessage(this, getString(R.string.dialog_message_retry_download));
      toaster.showAtDefault();
    }
  }

  /**
   * Runs for configuration changes the activity handles itself. It rebuilds the action bar,
   * re-initialises the drop-down controller for the new orientation and recounts messages, and
   * when the locale language changed it dismisses the language dialog kept from dialog 207.
   */
  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toaster.isVisible()) {
      toaster.cancel();
    }
    setupActionBar();

    if (speakerController != null) {
      speakerController.updateOrientation(newConfig.orientation);
      speakerController.init(this, getTitleView(), 3);
      int count = 0;
      if (mAdapter != null)
        count = mAdapter.getCount();
      else {
        count = VnoteUtils.getInboxCount(this, 3);
      }
      speakerController.setCount(count);
    }

    String lang = newConfig.locale.getLanguage();
    if (!lang.equals(currentLanguage)) {
      currentLanguage = lang;

      if ((languageChangeDialog != null) && (languageChangeDialog.isShowing()))
        languageChangeDialog.dismiss();
    }
  }

  @Override
  public final void onContentChanged()
  {
    super.onContentChanged();
  }

  /**
   * The superclass handles the item first; only unhandled items are dispatched here by the ids
   * added in onCreateContextMenu. Returns false for unknown ids.
   */
  @Override
  public final boolean onContextItemSelected(MenuItem item)
  {
    boolean bReturn = true;

    if (!super.onContextItemSelected(item)) {
      AdapterView.AdapterContextMenuInfo menuInfo = null;
      int position = 0;
      try {
        menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      } catch (ClassCastException localClassCastException) {
        // A menu that did not come from an adapter view cannot give a position, so the item is
        // logged and reported unhandled.
        Logger.logError(6, "bad menuInfo", new Object[0]); return false;
      }
      position = menuInfo.position;

      switch (item.getItemId())
      {
      case 5:
      case 11:
        // Items 5 (play) and 11 (read) share playVnoteAt; the flag is true only for play.
        playVnoteAt(position, item.getItemId() == 5);
        break;
      case 6:
        Cursor cursor = (Cursor)mAdapter.getItem(position);
        VnoteUtils.launchVoiceCall(VnoteUtils.getSenderAddress(cursor), this);
        break;
      case 9:
        Cursor cursorEmail = (Cursor)mAdapter.getItem(position);
        String emailid = VnoteUtils.getSenderAddress(cursorEmail);
        contextPhone = emailid;
        showDialog(47);

        break;
      case 10:
        Cursor emailcursor = (Cursor)mAdapter.getItem(position);
        String emailaddress = VnoteUtils.getSenderAddress(emailcursor);

        VnoteUtils.sendEmail(emailaddress, false, this);
        break;
      case 13:
        // In delete mode 2 the delete is confirmed first through dialog 209 with a
        // permanent-delete button, whose listener gets the position; other modes delete at once.
        if (VnoteManager.getInstance().getDeleteMode() == 2) {
          AlertDialog dialog = VnoteDialogManager.getInstance().createDialog(this, 209, mAlertHelper);

          dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_permanently_delete_message), new RemoveDialogClickListener(this, position));
          dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_button_cancel), new InboxNoOpDialogClickListener(this));
          dialog.show();
        } else {
          deleteMessageAt(position);
        }
        break;
      case 23:
        // The SD move checks support, mount state and free space in that order (dialogs 126, 142,
        // 140). Only then does it stop playback and ask the manager to move the row from directory
        // 3 to 5; the result comes back as event 139.
        if (VnoteUtils.isSdCardSupported()) {
          if (!VnoteUtils.isSdCardMounted())
            showDialog(142);
          else if (!VnoteUtils.hasFreeStorage()) {
            showDialog(140);
          }
          else
          {
            stopPlayback();
            int id = (int)mAdapter.getItemId(position);
            VnoteManager.getInstance().moveVnote(id, 3, 5);
          }
        }
        else {
          showDialog(126);
        }
        break;
      case 15:
        carbonCopyAddress = VnoteManager.getArchiveEmail();
        if (TextUtils.isEmpty(carbonCopyAddress))
          mAlertHelper.showDialog(20);
        else {
          String inMessage = getString(R.string.carbon_copy_sent_confirm) + " " + carbonCopyAddress;
          Toast savedToast = Toast.makeText(getApplicationContext(), inMessage, Toast.LENGTH_LONG);

          savedToast.show();
        }
        break;
      case 20:
        Cursor setUnreadCursor = (Cursor)mAdapter.getItem(position);
        // Only a message with the read bit set is switched to unread; its row id and current flags
        // go to VnoteUtils before the list refreshes.
        int flags = setUnreadCursor.getInt(7);
        boolean isRead = (flags & 2L) != 0L;
        Logger.logInfo(6, "isRead flag %d", new Object[] { Boolean.valueOf(isRead) });
        if (isRead) {
          int rowID = (int)setUnreadCursor.getLong(0);

          Context applicationContext = getApplicationContext();

          VnoteUtils.setUnreadWithId(applicationContext, mCursor, rowID, flags);

          onRequestFinished();
        }
        break;
      case 26:
        VnoteUtils.setReadWithId(this, (int)mAdapter.getItemId(position), 3);
        onRequestFinished();
        break;
      default:
        bReturn = false;
      }
    }

    return bReturn;
  }

  @Override
  public final void onContextMenuClosed(Menu argMenu) {
    super.onContextMenuClosed(argMenu);
    mAdapter.notifyDataSetChanged();
  }

  /**
   * mDirId, instance and the start of the background service are set before super.onCreate. The
   * theme is applied before super.onCreate and setContentView, which is when Android applies it.
   */
  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    sortOrder = VnoteManager.getInstance().getSortOrder();

    mDirId = 3;
    instance = this;
    // When the service instance is missing or already started, the app is asked to start;
    // otherwise a start-now action is posted to the existing service.
    if ((CM_Service.getInstance() == null) || (CM_Service.isServiceStarted()))
      CM_App.requestStart();
    else {
      CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
    }
    VnoteManager.getInstance();
    VnoteManager.handleRestoreNotifications(false);

    // Saved state means a re-creation, so startup alerts and first-resume checks are skipped.
    firstResume = (savedInstanceState == null);

    VnoteUtils.applyTheme(this);
    super.onCreate(savedInstanceState);
    setDefaultKeyMode(3);
    setContentView(R.layout.vnotes_inbox_form);
    mAlertHelper = new DialogQueueManager(this);
    // The line filter starts at 99999 (all lines) unless a saved preference exists, and
    // currentQuery is built from it before the first list load.
    lineType = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_inbox_filter", 99999);
    currentQuery = buildQuery(lineType);
    toaster = VnoteManager.getVttSettings();
    currentLanguage = Locale.getDefault().getLanguage();

    listView = getListView();
    listView.setFocusable(true);
    listView.setOnItemSelectedListener(this);
    listView.setOnTouchListener(this);
    listView.setSelection(0);
    // From API 14 on, the old title section is hidden and the list uses modal multi-choice with
    // an action mode. Older versions use a long-press context menu instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      ((LinearLayout)findViewById(R.id.TitleSection)).setVisibility(View.GONE);
      ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();

      mlp.setMargins(0, 0, 0, 0);
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
      listView.setMultiChoiceModeListener(new InboxActionModeCallback(this));
    }
    else {
      listView.setOnCreateContextMenuListener(this);
    }

    emptyView = (TextView)findViewById(R.id.empty);

    loadVnoteList(R.layout.vnotes_inbox_list_item, sortOrder, false);

    listView.setOnScrollListener(this);
    listView.setFastScrollEnabled(false);
    mwiSection = ((RelativeLayout)findViewById(R.id.mwiSection));
    leftText = ((TextView)findViewById(R.id.left_text));
    callVoicemailButton = ((Button)findViewById(R.id.callVoicemailButton));
    callVoicemailButton.setOnClickListener(this);
    downloadPendingButton = ((Button)findViewById(R.id.btnDownloadPending));
    downloadPendingButton.setOnClickListener(this);
    emptyView = ((TextView)findViewById(R.id.empty));
    speakerButton = ((ImageButton)findViewById(R.id.speakerBtn));
    speakerButton.setOnClickListener(this);
    leftTextIcon = ((ImageView)findViewById(R.id.left_text_icon));
    leftTextSuffix = ((TextView)findViewById(R.id.left_text_suffix));
    if (VnoteManager.sharedLinesEnabled) {
      int max = maxPreviewItems;

      filterLayouts = new RelativeLayout[max];
      filterCounts = new TextView[max];
      filterIcons = new ImageView[max];
      for (int maxCount = 0; maxCount < max; maxCount++) {
        // Relies on the layout, count and icon ids of successive badge slots being 3 apart in
        // R.id. Example: slot 2 uses layout1 + 6, count1 + 6 and icon1 + 6.
        filterLayouts[maxCount] = ((RelativeLayout)findViewById(R.id.layout1 + maxCount * 3));

        filterCounts[maxCount] = ((TextView)findViewById(R.id.count1 + maxCount * 3));

        filterIcons[maxCount] = ((ImageView)findViewById(R.id.icon1 + maxCount * 3));
      }
      // Registered only with shared lines, matching the unregister in onDestroy, so filter changes
      // from other screens re-filter this list.
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }
    updateInboxHeader();

    setupActionBar();
    DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    int screenDensity = mDisplayMetrics.densityDpi;
    if (screenDensity == 320)
      Logger.logDebug(28, "**** screen DENSITY_XHIGH");
    else if (screenDensity == 240)
      Logger.logDebug(28, "**** screen DENSITY_HIGH");
    else if (screenDensity == 160) {
      Logger.logDebug(28, "**** screen DENSITY_MEDIUM");
    }
    else {
      Logger.logDebug(28, "**** screen density is %d", new Object[] { Integer.valueOf(screenDensity) });
    }

    useUpgradeDialogTheme = UpgradeManager.canInstallPackages();
    updateFullMessageBanner();

    // The launch intent decides the upgrade path. The upgrade-check action sets upgradeChecked,
    // reads the no-prompt extra as mandatory, and shows either the no-space dialog, the
    // downloading dialog while a check runs, or handleUpgradeCheck's choice. Auto-update-installed
    // and update-completed show dialog 49.
    Intent i = getIntent();

    if ("com.sprint.action.UPGRADE_CHECK".equals(i.getAction()))
    {
      upgradeChecked = true;

      Bundle extras = i.getExtras();
      if (extras != null) {
        upgradeMandatory = extras.getBoolean("com.sprint.ce.updater.EXTRA_NO_PROMPT");
      }

      Logger.logInfo(6, "Upgrade Canceled " + (upgradeMandatory ? "Mandatory" : "Optional"));

      if (UpgradeManager.hasSpaceForUpgrade())
        if (!UpgradeManager.canInstallPackages())
          handleUpgradeCheck(upgradeChecked);
        else if (UpgradeManager.getInstance().isChecking())
          mAlertHelper.showDialog(15);
        else
          handleUpgradeCheck(upgradeChecked);
      else
        mAlertHelper.showDialog(19);
    }
    else if ("com.lanrerex.app.vnotes.ACTION_AUTO_UPDATE_INSTALLED".equals(i.getAction()))
    {
      VnoteManager.clearUpgradeNotification();
      upgradeMandatory = false;

      autoUpdateVersion = UpgradeManager.getInstance().getUpdateVersion();
      mAlertHelper.showDialogWithPriority(49, DialogQueueManager.highPriority);
      UpgradeManager.getInstance().setStatus(false, "");

      // Startup alerts run only on the first creation, not after a configuration change or process
      // restore.
      if (firstResume)
      {
        handleStartupAlerts();
      }
    }
    else
    {
      if (UpgradeManager.getInstance().isNotifyEnabled()) {
        VnoteManager.getInstance();
        VnoteManager.cancelNotification(8);
        VnoteManager.clearUpgradeNotification();
        upgradeMandatory = false;
        autoUpdateVersion = UpgradeManager.getInstance().getUpdateVersion();
        mAlertHelper.showDialogWithPriority(49, DialogQueueManager.highPriority);
        UpgradeManager.getInstance().setStatus(false, "");
      } else if ("com.lanrerex.app.vnotes.ACTION_UPDATE_COMPLETED".equals(i.getAction())) {
        Logger.logInfo(6, "Received CM_UpgradeManager.ACTION_UPDATE_COMPLETED");
        VnoteManager.clearUpgradeNotification();
        mAlertHelper.showDialogWithPriority(49, DialogQueueManager.highPriority);
        upgradeMandatory = false;
      }

      if (firstResume) {
        handleStartupAlerts();
      }
    }

    // The folder drop-down controller is used only without shared lines, where the badge header is
    // absent.
    if ((!VnoteManager.sharedLinesEnabled) && (speakerController == null))
      speakerController = new FolderDropDownController(this, getTitleView(), 3);
  }

  /**
   * Builds the long-press menu for API levels before 14. The sender address is classified as
   * email, phone, known contact, unknown mailbox ("unknown@" prefix) or the device's own address,
   * and items are added in order with playOrder tracking position. Example: a phone sender not in
   * contacts gives Play 0, Call 1, Delete 2, Save contact 3, Move to SD 4, Mark 5.
   */
  @Override
  public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    boolean hasInContact = false;
    boolean isEmail = false;
    boolean isPhone = false;
    boolean defaultRead = false;
    boolean isMailBox = false;
    boolean isDefaultVO = false;
    String number = null;
    boolean isUnflaggedMail = false;
    boolean isReadFlag = false;
    try {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

      int position = info.position;

      int id = (int)mAdapter.getItemId(position);
      Cursor cursor = (Cursor)mAdapter.getItem(position);

      String name = VnoteUtils.getSenderDisplay(cursor);
      number = VnoteUtils.getSenderAddress(cursor);

      if (InputValidator.isValidEmail(number)) {
        isEmail = true;
        isUnflaggedMail = VnoteManager.isVttExpiryNotice(number);
      }

      if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
        isPhone = true;
      }

      if (VnoteUtils.lookupContact(number, null) != null) {
        hasInContact = true;
      }

      if (number != null) {
        String deviceNumber = VnoteUtils.getDefaultAddress();
        if (number.startsWith("unknown@"))
          isMailBox = true;
        else if (number.startsWith(deviceNumber))
          isDefaultVO = true;
      }
      Vector vFileTypes = VnoteUtils.getFileTypes(this, id, mDirId);
      // A message whose only file type is 1 gets "Read" (item 11) instead of "Play" (item 5).
      if ((vFileTypes.size() == 1) && (((Integer)vFileTypes.get(0)).compareTo(Integer.valueOf(1)) == 0)) {
        defaultRead = true;
      }
      if (isPhone) {
        // A "+1" prefix is stripped before formatting, so "+12025550123" is formatted from
        // "2025550123".
        if (number.startsWith("+1")) {
          number = number.substring(2);
        }
        number = VnoteUtils.formatPhoneNumber(number);
      }
      VnoteCache newCache = VnoteManager.getVnoteCache(mDirId);
      PlaybackRequest readBinder = new PlaybackRequest();
      // The read flag comes from the cache entry filled for this position, not from the adapter
      // cursor; bit 2 set makes the last item "mark as unread".
      newCache.fillFromCursor(position, mCursor, readBinder, this);

      isReadFlag = (readBinder.getFlags() & 2L) > 0L;
      if (isMailBox)
        menu.setHeaderTitle(R.string.unknown_sender);
      else if (isDefaultVO)
        menu.setHeaderTitle(R.string.messageNotDelivered);
      else {
        menu.setHeaderTitle(name);
      }
    } catch (ClassCastException e) {
      Logger.logError(6, "bad menuInfo" + e, new Object[0]);
    }

    // Starts at 1 so that the email or call item, when present, follows play at order 1; later
    // items take the next free order.
    int playOrder = 1;
    if (defaultRead)
    {
      menu.add(0, 11, 0, R.string.menu_read);
    }
    else {
      menu.add(0, 5, 0, R.string.menu_play);
    }
    if ((isEmail) && (!isMailBox) && (!isDefaultVO) && (!isUnflaggedMail))
    {
      playOrder = 2;
      menu.add(0, 10, 1, String.format(getString(R.string.menu_send_email), new Object[] { number }));
    }
    else if ((isPhone) && (!isMailBox)) {
      playOrder = 2;
      String tempPhone = getString(R.string.menu_call) + " " + number;
      menu.add(0, 6, 1, new String(tempPhone));
    }

    menu.add(0, 13, playOrder, R.string.menu_delete_this_msg);
    playOrder++;
    if ((!hasInContact) && (!isMailBox) && (!isDefaultVO) && (!isUnflaggedMail) && ((isEmail) || (isPhone)))
    {
      menu.add(0, 9, playOrder, R.string.menu_save_contact);
      playOrder++;
    }

    menu.add(0, 23, playOrder, R.string.menu_move_to_sd_card);
    playOrder++;
    if (isReadFlag) {
      menu.add(0, 20, playOrder, R.string.menu_mark_as_unread);
    } else {
      menu.add(0, 26, playOrder, R.string.menu_mark_as_read);
    }
  }

  /**
   * Builds managed dialogs by id. Each id is built once until removeDialog, so text that changes
   * between showings is set in onPrepareDialog; unknown ids go to VnoteDialogManager.
   */
  @Override
  protected final Dialog onCreateDialog(int id)
  {
    Dialog dialogBox = null;
    switch (id)
    {
    case 29:
      // Without a stored error code no dialog is built for id 29.
      if (vttErrorCode != -1) {
        String errorString = String.format(getString(R.string.dialog_message_vtt_error_code_getsubscription_generic), new Object[] { Integer.valueOf(vttErrorCode) });

        AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);

        errorBuilder.setTitle(R.string.dialog_title_vtt_account_error);
        errorBuilder.setMessage(errorString);
        errorBuilder.setPositiveButton(R.string.dialog_button_ok, null);

        dialogBox = errorBuilder.create();
      }
      break;
    case 16:
      ProgressDialog pdialog = new ProgressDialog(this);

      dialogBox = pdialog;
      pdialog.setIndeterminate(true);
      String message = getString(R.string.dialog_message_canceling);
      pdialog.setMessage(message);
      pdialog.setOnKeyListener(new BackOrMenuKeyListener(this));
      break;
    case 15:
      ProgressDialog pdialogAfterUpgrade = new ProgressDialog(this);

      dialogBox = pdialogAfterUpgrade;
      String noUpgradeTitle = getString(R.string.dialog_title_no_upgrade_available);
      pdialogAfterUpgrade.setTitle(noUpgradeTitle);
      pdialogAfterUpgrade.setIndeterminate(true);
      pdialogAfterUpgrade.setOnKeyListener(new BackOrMenuKeyListener2(this));
      String message2 = getString(R.string.dialog_message_downloading);
      pdialogAfterUpgrade.setMessage(message2);
      pdialogAfterUpgrade.setButton(getString(R.string.dialog_button_cancel), new CancelDialogListener2(this));
      break;
    case 13:
      // Building any upgrade dialog marks one as showing, which stops handleUpgradeCheck from
      // queuing another until onPause.
      upgradeDialogShowing = true;
      String updateTitle = getString(R.string.dialog_title_check_upgrade);
      // The update version text is the HTML message, with a mandated-upgrade string resource as
      // fallback; onPrepareDialog makes its links clickable.
      String updateMsg = UpgradeManager.getUpdateVersion();
      if (updateMsg == null) {
        updateMsg = getString(R.string.notification_message_mandated_upgrade); }
      AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

      if (useUpgradeDialogTheme)
        VnoteManager.addAutoUpdateCheckbox(this, alertBuilder);
      dialogBox = alertBuilder.setTitle(updateTitle).setMessage(Html.fromHtml(updateMsg)).setPositiveButton(R.string.dialog_check_update_button_update, new UpgradeOnlyClickListener(this)).setOnKeyListener(new InboxBackKeyFinishListener(this)).create();
      break;
    case 14:
      upgradeDialogShowing = true;
      String title = getString(R.string.dialog_title_check_upgrade);
      String updateMsgOptional = UpgradeManager.getDownloadUrl();
      UpgradeManager.getInstance();
      // When the last auto-update failed, the optional dialog is built without the auto-update
      // checkbox.
      boolean updateVersionAvailable = UpgradeManager.isAutoUpdateFailed();
      if (updateMsgOptional == null) {
        updateMsgOptional = getString(R.string.notification_message_optional_upgrade); }
      AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(this);

      if ((useUpgradeDialogTheme) && (!updateVersionAvailable))
        VnoteManager.addAutoUpdateCheckbox(this, alertBuilder2);
      dialogBox = alertBuilder2.setTitle(title).setMessage(Html.fromHtml(updateMsgOptional)).setPositiveButton(R.string.dialog_check_update_button_update, new InboxUpgradeClickListener(this)).setNegativeButton(R.string.dialog_check_update_button_cancel, new RemoveDialogOkListener(this, id)).setOnCancelListener(new RemoveDialogCancelListener(this, id)).setOnKeyListener(new InboxKeyIgnoredListener(this)).create();
      break;
    case 31:
      upgradeDialogShowing = true;
      String optionalMsg = UpgradeManager.getDownloadUrl();
      String optionalText = optionalMsg == null ? getString(R.string.notification_message_optional_upgrade) : optionalMsg;
      CustomAlertDialog upgradeAlert = new CustomAlertDialog(this);
      upgradeAlert.setTitle(getString(R.string.dialog_title_check_upgrade));
      upgradeAlert.setMessage(Html.fromHtml(optionalText));
      upgradeAlert.showMiddlePanel();
      upgradeAlert.setCheckboxText(getString(R.string.doNotShow1_optional_dialog));
      upgradeAlert.setSecondCheckboxText(getString(R.string.doNotShow2_optional_dialog));
      upgradeAlert.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.dialog_check_update_button_update), new InboxCheckDialogListener(this));
      upgradeAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dialog_check_update_button_cancel), new InboxCheckedOkListener(this));
      upgradeAlert.setOnCancelListener(new InboxCheckedCancelListener(this));
      dialogBox = upgradeAlert;
      break;
    case 49:
      // The update-installed text comes from the config store, with a string resource when it is
      // empty; it is shown as HTML.
      String autoUpdateMessage = ConfigStore.getInstance().readString(1291, 0, "");
      if (TextUtils.isEmpty(autoUpdateMessage)) {
        autoUpdateMessage = getString(R.string.dialog_message_app_update_text);
      }

      AlertDialog.Builder alertBuilder3 = new AlertDialog.Builder(this);

      if (useUpgradeDialogTheme)
        VnoteManager.addAutoUpdateCheckbox(this, alertBuilder3);
      dialogBox = alertBuilder3.setTitle(getString(R.string.dialog_title_update_installed)).setMessage(Html.fromHtml(autoUpdateMessage)).setNegativeButton(R.string.dialog_update_button_ok, new NoOpDialogOkListener(this)).setPositiveButton(R.string.dialog_button_show_tips, new CheckBoxSettingClickListener(this))
      .create();

      break;
    case 18:
      dialogBox = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention)).setMessage(R.string.dialog_message_upgrade_general_failure).setPositiveButton(R.string.dialog_button_ok, null).create();

      break;
    case 17:
      dialogBox = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention)).setMessage(R.string.dialog_message_upgrade_connection_failure).setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 19:
      dialogBox = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention)).setMessage(R.string.dialog_message_upgrade_no_file_space).setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 1:
      AlertDialog errorDialog = null;
      errorDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_error).setMessage(R.string.dialog_message_error_no_selection).setPositiveButton(R.string.dialog_button_ok, null).create();

      dialogBox = errorDialog;
      break;
    case 3:
      AlertDialog inboxFullDialog = null;
      inboxFullDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(R.string.dialog_message_inbox_full).setPositiveButton(R.string.dialog_button_ok, null).create();

      dialogBox = inboxFullDialog;
      break;
    case 4:
      AlertDialog replyDialog = null;
      replyDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(R.string.dialog_message_cannot_reply).setPositiveButton(R.string.dialog_button_ok, null).create();

      dialogBox = replyDialog;
      break;
    case 5:
      AlertDialog service = null;
      service = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(R.string.dialog_message_vnote_error_playback_prepare_error).setPositiveButton(R.string.dialog_button_ok, null).create();

      dialogBox = service;
      break;
    case 10:
      AlertDialog serviceProv = null;
      serviceProv = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_attention).setMessage(R.string.dialog_message_prov_failed).setPositiveButton(R.string.dialog_button_ok, new ProvAlertDismissListener(this)).create();

      dialogBox = serviceProv;
      break;
    case 20:
      AlertDialog carbonCopy = null;
      carbonCopy = new AlertDialog.Builder(this).setTitle(getString(R.string.carbon_copy)).setMessage(R.string.dialog_message_configure_carboncopy).setPositiveButton(R.string.dialog_button_configure_now, new InboxSetupClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      dialogBox = carbonCopy;
      break;
    case 11:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(R.string.dialog_message_delete_unread_message).setPositiveButton(R.string.dialog_button_delete, new RetryInboxClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      break;
    case 8:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(R.string.dialog_message_delete_locked_message).setPositiveButton(R.string.dialog_button_delete, new ReloadInboxClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      break;
    case 6:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(R.string.dialog_message_delete_locked_and_unheard_message).setPositiveButton(R.string.dialog_button_delete, new ResumeInboxClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      break;
    case 9:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_unheard, 1)).setPositiveButton(R.string.dialog_button_delete, new RefreshInboxClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      break;
    case 12:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_delete).setMessage(R.string.dialog_message_delete_message).setPositiveButton(R.string.dialog_button_delete, new RetryListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      break;
    case 22:
      dialogBox = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_forward_voicemail)).setMessage(R.string.dialog_message_forward_voicemail).setOnKeyListener(new InboxKeyNoOpListener(this)).setPositiveButton(R.string.menu_forward, new InboxMoveClickListener(this)).setNegativeButton(R.string.dialog_button_later, new InboxNoOpClickListener(this))
      .create();

      break;
    case 7:
      CustomAlertDialog taskAlert4 = new CustomAlertDialog(this);

      taskAlert4.setTitle(R.string.dialog_title_personalize);
      taskAlert4.setMessage(getString(R.string.dialog_message_personalize));

      taskAlert4.showMiddlePanel();
      taskAlert4.setCheckboxText(getString(R.string.doNotShow1));
      taskAlert4.setSecondCheckboxText(getString(R.string.doNotShow2));

      taskAlert4.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.dialog_button_personalize), new InboxCallPersonalizeClickListener(this));
      taskAlert4.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.dialog_button_close), new InboxPersonalizeClickListener(this));
      taskAlert4.setOnCancelListener(new InboxPersonalizeCancelListener(this));
      dialogBox = taskAlert4;
      break;
    case 24:
      CustomAlertDialog taskAlert2 = new CustomAlertDialog(this);

      taskAlert2.setTitle(getString(R.string.dialog_title_whats_new_voicemail));
      taskAlert2.setMessage(getString(R.string.dialog_message_whats_new_voicemail));
      taskAlert2.addButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_learn_about_trail), new InboxWhatsNewClickListener(this), true);

      taskAlert2.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_button_close), new InboxWhatsNewPrefClickListener(this));
      taskAlert2.setOnKeyListener(new InboxBackWhatsNewListener(this));
      dialogBox = taskAlert2;
      break;
    case 26:
      CustomAlertDialog taskAlert3 = new CustomAlertDialog(this);
      taskAlert3.setTitle(getString(R.string.dialog_title_what_is_visual_voicemail));
      taskAlert3.setMessage(getString(R.string.dialog_message_what_is_voicemail));
      taskAlert3.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_button_learn_about_trail), new InboxShowVoicemailOffClickListener(this));

      taskAlert3.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_button_close), new InboxPrefWhatIsVoicemailClickListener(this));
      taskAlert3.setOnKeyListener(new InboxBackPrefWhatIsVoicemailListener(this));
      dialogBox = taskAlert3;
      break;
    case 23:
      AlertDialog.Builder b = new AlertDialog.Builder(this);
      CharSequence[] lines = VnoteUtils.getLineChoices();
      b.setTitle(R.string.dialog_title_filter);

      // The list preselects the current filter, mapped from lineType to a list position by
      // VnoteUtils.
      b.setSingleChoiceItems(lines, VnoteUtils.toFilterPosition(lineType), null);

      b.setPositiveButton(getString(R.string.dialog_button_ok), new LineFilterListener(this));
      b.setNegativeButton(getString(R.string.dialog_button_cancel), new FilterCancelListener(this));
      b.setOnKeyListener(new FilterBackKeyListener(this));
      dialogBox = b.create();
      break;
    case 30:
      AlertDialog.Builder errorBuilder2 = new AlertDialog.Builder(this);

      errorBuilder2.setTitle(R.string.dialog_title_vtt_account_error);
      errorBuilder2.setMessage(R.string.dialog_message_vtt_error_verifying_account_info);
      errorBuilder2.setPositiveButton(R.string.dialog_button_ok, null);

      dialogBox = errorBuilder2.create();
      break;
    case 27:
      int state = VnoteManager.getCachedVttSubscription().getState();
      Logger.logInfo(6, "DIALOG_VTT_LOADING_ANIMATION: state =  " + state);
      // The loading dialog is built only while the subscription is in state 1; in any other state
      // nothing is built.
      if (state == 1)
      {
        vttLoadingDialog = new ProgressDialog(this);
        Logger.logInfo(6, "mVttLoadinganimationDialog is created for  DIALOG_VTT_LOADING_ANIMATION");
        vttLoadingDialog.setTitle(getString(R.string.dialog_title_vtt_loading_animation));
        vttLoadingDialog.setIndeterminate(true);
        String loadingMessage = getString(R.string.dialog_message_vtt_loading_animation);
        vttLoadingDialog.setMessage(loadingMessage);
        vttLoadingDialog.setOnKeyListener(new BackKeyCancelListener2(this));
        dialogBox = vttLoadingDialog;
      }
      break;
    case 32:
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.menu_compose);

      builder.setItems(R.array.compose_message_entries, new ComposeMessageEntryListener(this));
      builder.setNegativeButton(R.string.dialog_button_cancel, null);
      AlertDialog dialog = builder.create();
      dialogBox = dialog;
      break;
    case 34:
      AlertDialog inboxFullDialog2 = null;
      inboxFullDialog2 = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_deleted_folder_full).setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_box_full_to_delete, 1)).setPositiveButton(R.string.dialog_button_empty_deleted, new ShowDialog35ClickListener(this)).setNegativeButton(R.string.dialog_button_cancel, new NoOpCancelClickListener(this)).create();

      dialogBox = inboxFullDialog2;
      break;
    case 45:
      AlertDialog deleteAll = null;
      deleteAll = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_empty_deleted_folder).setMessage(R.string.dialog_message_empty_deleted_folder).setPositiveButton(R.string.dialog_button_empty_deleted_folder, new InboxDeleteConfirmListener(this)).setNegativeButton(R.string.dialog_button_cancel, new NoOpDismissClickListener(this)).create();

      dialogBox = deleteAll;
      break;
    case 35:
      AlertDialog deleteAll2 = null;
      deleteAll2 = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_empty_deleted_folder).setMessage(R.string.dialog_message_empty_deleted_folder).setPositiveButton(R.string.dialog_button_empty_deleted_folder, new InboxPurgeConfirmListener(this)).setNegativeButton(R.string.dialog_button_cancel, new NoOpSecondClickListener(this)).create();

      dialogBox = deleteAll2;
      break;
    case 40:
      AlertDialog resumeDialog = null;
      resumeDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_move_to_sd)).setMessage("").setPositiveButton(R.string.dialog_button_move, new MoveProgressListener(this)).setNegativeButton(R.string.dialog_button_cancel, null).create();

      dialogBox = resumeDialog;
      break;
    case 41:
      AlertDialog cancelDialog = null;
      cancelDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_cancel_move)).setMessage("").setPositiveButton(R.string.dialog_button_move, new MoveProgressListener(this)).setNegativeButton(R.string.dialog_button_cancel_request, new CloseConfirmListener(this)).setOnKeyListener(new BackKeyCloseListener(this)).create();

      dialogBox = cancelDialog;
      break;
    case 50:
      String msg = getString(R.string.dialog_account_reset_instructions);
      AlertDialog alert = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_account_reset_title)).setMessage(Html.fromHtml(msg)).setPositiveButton(R.string.dialog_update_button_ok, null).create();

      dialogBox = alert;
      break;
    case 43:
      deletingDialog = new ProgressDialog(this);

      deletingDialog.setTitle(getString(R.string.dialog_title_multi_delete));
      deletingDialog.setIndeterminate(true);
      deletingDialog.setOnKeyListener(new NoOpKeyListener(this));
      deletingDialog.setOnKeyListener(new NoOpBackupKeyListener(this));
      dialogBox = deletingDialog;
      break;
    case 39:
      movingDialog = new ProgressDialog(this);

      movingDialog.setTitle(getString(R.string.dialog_title_move_to_inbox_wait));
      movingDialog.setIndeterminate(true);
      movingDialog.setOnKeyListener(new InboxKeyNoOpListener(this));
      movingDialog.setOnKeyListener(new BackOrMenuKeyListener3(this));
      movingDialog.setOnCancelListener(new SelectionCancelListener(this));
      dialogBox = movingDialog;
      break;
    case 46:
      AlertDialog dialogPermanentlyDeleteAll = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_permanently_delete_message).setMessage("").setPositiveButton(R.string.dialog_button_permanently_delete_message, new InboxRefreshClickListener(this)).setNegativeButton(getString(R.string.dialog_button_cancel), null).create();

      dialogBox = dialogPermanentlyDeleteAll;
      break;
    case 47:
      String[] contactItems = { getString(R.string.dialog_item_add_new_contact), getString(R.string.dialog_item_add_to_existing_contact) };
      dialogBox = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_add_to_contacts)).setItems(contactItems, new ContactPickListener(this)).setNegativeButton(getString(R.string.dialog_button_cancel), new ContactPickCancelListener(this)).create();
      break;
    case 48:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_deleted_folder_full).setMessage(VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_delete_failed_and_delete_box_full, 1)).setPositiveButton(R.string.dialog_button_empty_deleted, new ShowDialog45OnRetryListener(this)).setNegativeButton(R.string.dialog_button_cancel, new NoOpInboxClickListener(this)).create();
      break;
    // Example: 3 unsent gives "3 " plus the plural word and the retry text; 1 uses the singular
    // word.
    case 38:
      AlertDialog.Builder builderAll = new AlertDialog.Builder(this);

      builderAll.setTitle(getResources().getString(R.string.unsent_title_plural));
      String messByte = "";
      if (unsentCount > 1)
        messByte = getResources().getString(R.string.messages);
      else {
        messByte = getResources().getString(R.string.message);
      }
      builderAll.setMessage(unsentCount + " " + messByte + getResources().getString(R.string.couldn_t_send_try_again));

      builderAll.setNeutralButton(getResources().getString(R.string.dialog_button_cancel), new InboxCancelDialogClickListener(this)).setNegativeButton(getString(R.string.try_again), new ServiceResetListener(this)).setPositiveButton(getString(R.string.view_messages), new InboxActionListener(this));
      AlertDialog viewAll = builderAll.create();

      dialogBox = viewAll;
      break;
    case 44:
      AlertDialog deleteAll3 = null;
      deleteAll3 = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_deleted_folder_full).setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_box_full_to_delete, 1)).setPositiveButton(R.string.dialog_button_empty_deleted, new InboxEmptyWarningListener(this)).setNegativeButton(R.string.dialog_button_cancel, new NoOpDialogClickListener2(this)).create();

      dialogBox = deleteAll3;
      break;
    case 36:
      String dialogMessage = "";
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_saved_at_limit).setMessage(dialogMessage).setPositiveButton(R.string.dialog_button_ok, null).create();

      break;
    case 42:
      dialogBox = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_saved_at_count_limit).setMessage("").setPositiveButton(R.string.dialog_button_ok, null).create();

      break;
    default:
      dialogBox = VnoteDialogManager.getInstance().createDialog(this, id, mAlertHelper);
    }

    return dialogBox;
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    // The XML menu is the base from API 14; onPrepareOptionsMenu strips items from it, while
    // before API 14 it clears and rebuilds the menu.
    getMenuInflater().inflate(R.menu.inbox_menu, menu);
    return true;
  }

  /**
   * isFinishing is read before super.onDestroy. Cleanup runs only for a real finish, not for a
   * destroy caused by a configuration change: queued messages are dropped, the exit time is saved
   * in seconds, the cursor is closed, the listener is removed and the static instance is cleared.
   */
  @Override
  protected final void onDestroy() {
    boolean isFinishing = isFinishing();
    super.onDestroy();
    if (isFinishing)
    {
      removePendingMessages();
      cancelSeekMessages();
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong("preference_inbox_exit_timestamp", System.currentTimeMillis() / 1000L);

      editor.commit();

      if (mAdapter != null) {
        Cursor cursor = getAdapter().getCursor();
        if ((cursor != null) && (!cursor.isClosed())) {
          cursor.close();
        }
      }
      if (VnoteManager.sharedLinesEnabled) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
      }

      instance = null;
    }
  }

  /**
   * The selected row's name scrolls (marquee) when its summary is hidden or the name is empty,
   * otherwise it is cut with an ellipsis; the previously selected row goes back to an ellipsis
   * first.
   */
  @Override
  public final void onItemSelected(AdapterView adapter, View v, int position, long arg3)
  {
    if (selectedItemHolder != null) {
      selectedItemHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
      selectedItemHolder = null;
    }

    ListItemHolder holder = (ListItemHolder)v.getTag();
    if ((!holder.summaryText.isShown()) || (TextUtils.isEmpty(holder.nameText.getText())))
      holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    else {
      holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
    }
    selectedItemHolder = holder;
  }

  @Override
  public final void onNothingSelected(AdapterView arg0) {
    if (selectedItemHolder != null) {
      selectedItemHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
      selectedItemHolder = null;
    }
  }

  /**
   * Items the superclass does not handle are dispatched here; the method always reports the item
   * handled.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (!super.onOptionsItemSelected(item)) {
      switch (item.getItemId())
      {
      case 4:
        VnoteUtils.startRecordForm(this, 100, 0);
        break;
      case 16:
        mAlertHelper.showDialog(21);
        break;
      case 25:
        SocialShareManager sm = SocialShareManager.getInstance2();

        sm.startOAuthLogin(this);
        break;
      case R.id.menu_settings:
        VnoteUtils.startSettings(this);
        break;
      case R.id.action_help:
        VnoteUtils.openWebHelp(this);
        break;
      case R.id.action_sendFeedback:
        VnoteUtils.openInboxDelete(this);
        break;
      case R.id.menu_select_multiple:
        // Checking the first row starts the multi-choice action mode set up in onCreate.
        listView.setItemChecked(0, true);
        break;
      case R.id.menu_speaker_on:
      case R.id.menu_speaker_off:
        resumePlayback();
        break;
      case R.id.menu_retry_download:
        VnotesService.getInstance();
        VnotesService.retryRetrieve();
        toaster.showMessage(this, getString(R.string.dialog_message_retry_download));
        toaster.showAtDefault();
        break;
      case R.id.menu_subscribe:
        if (!SubscriptionManager.isSubscriptionActive()) {
          Logger.logInfo(6, "playback menu subscribe", "subscribe to MRC");
          VnoteManager.getInstance();
          int requestStatus = VnoteManager.getVttCodeForPlans();
          if (requestStatus != -1)
            showDialog(requestStatus);
        }
        break;
      case R.id.menu_trial:
        if (!SubscriptionManager.isSubscriptionActive()) {
          Logger.logInfo(6, "playback menu subscribe", "subscribe to free trial");
          showDialog(103);
        }
        break;
      case R.id.menu_move_to_sd:
        if (VnoteUtils.isSdCardSupported())
          VnoteUtils.startMoveForm(this);
        else
          showDialog(126);
        break;
      case R.id.menu_play_all:
        // Play-all starts from the first filtered message with shared lines, or the first unheard
        // one otherwise; -1 means none was found and nothing opens.
        boolean useFilter = VnoteManager.sharedLinesEnabled;
        int vnoteid;
        if (useFilter)
          vnoteid = VnoteUtils.getNextFilteredVnoteId(0, 3, this);
        else
          vnoteid = VnoteUtils.getNextUnheardVnoteId(0, 3, this);
        if (vnoteid != -1) {
          Intent intent = new Intent(this, CM_VnotePlaybackForm.class);
          intent.putExtra("autoplay", true);
          intent.putExtra("play_all_new", true);
          intent.putExtra("vnoteid", vnoteid);
          intent.putExtra("vnotedir", 3);
          intent.putExtra("use_filter", useFilter);
          startActivity(intent);
        } else {
          Logger.logDebug(6, "goToNextUnheardMsg - No unheard messages left");
        }
        break;
      case R.id.menu_delete:
        VnoteUtils.startDeleteForm(VnoteManager.sharedLinesEnabled, this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        break;
      case R.id.menu_search:
        onSearchRequested();
        break;
      case R.id.menu_filter:
        mAlertHelper.showDialog(23);
        break;
      case R.id.menu_refresh:
        VnotesService.getInstance();
        VnotesService.dispatchIntent("com.lanrerex.app.vnotes.CORESMC_REFRESH_ACTION", 0, 0);
        break;
      case R.id.menu_call_voicemail:
        VnoteUtils.callOwnNumber(this);
        break;
      default:
        break;
      }
    }

    return true;
  }

  @Override
  protected final void onPause()
  {
    super.onPause();
    FeatureFlags.getInstance();
    if (FeatureFlags.isFeatureEnabled(1)) {
      // Analytics tags the pause as "screen off" or "user leave" and reports the listed count and
      // the remainder of the inbox.
      String screenOffString = mScreenOff ? "screen off" : mUserLeftApp ? "user leave" : null;
      int listed = VnoteUtils.getMessageCount(true);
      int total = VnoteUtils.getInboxCount(this, 3);
      AnalyticsManager.logInboxOff(sessionId, screenOffString, listed, total - listed);
    }

    upgradeDialogShowing = false;
    // Queued messages are removed on every pause, which also stops a running batch move or delete
    // and the VTT timeout.
    removePendingMessages();
    cancelSeekMessages();
    firstResume = false;
    if ((progressDialog != null) && (progressDialog.isShowing())) {
      progressDialog.dismiss();
      progressDialog = null;
    }

    // Unregisters this screen from VnoteManager; onResume registers it again with directory 3.
    VnoteManager.getInstance().setActivity(null, 0);

    if (adView != null)
      adView.pause();
  }

  /**
   * Runs before every showing: the dialog is first attached to mAlertHelper, then its text is
   * refreshed for the current counts.
   */
  @Override
  protected final void onPrepareDialog(int id, Dialog dialog)
  {
    mAlertHelper.attachDialog(id, dialog);
    switch (id)
    {
    case 13:
    case 14:
      ((TextView)((AlertDialog)dialog).findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

      break;
    case 31:
      ((TextView)((CustomAlertDialog)dialog).findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());

      break;
    case 36:
      VnoteManager.getInstance();
      // The saved-folder limit text is quantified by the current count of directory 5.
      int iLocalDirectoryFull = VnoteUtils.getInboxCount(VnoteManager.getAppContext(), 5);
      ((AlertDialog)dialog).setMessage(VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_saved_folder_full_to_move, iLocalDirectoryFull));

      break;
    case 39:
      ((ProgressDialog)dialog).setMessage(VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move, batchTotal, 1, batchTotal));

      break;
    case 40:
      // The move prompt is quantified by the current selection size.
      int size = checkedIds.size();
      AlertDialog resumeDialog = (AlertDialog)dialog;
      resumeDialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_move, size));

      break;
    case 41:
      AlertDialog cancelDialog = (AlertDialog)dialog;
      // With some ids already moved, the cancel prompt reports progress out of batchTotal; with
      // none moved, it uses a fixed text.
      if (processedCount > 0) {
        cancelDialog.setMessage(VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move_cancel, batchTotal, processedCount, batchTotal));
      }
      else
        cancelDialog.setMessage(getString(R.string.dialog_message_multi_move_cancel_none));

      break;
    case 42:
      AlertDialog saveResumeDialog = (AlertDialog)dialog;
      saveResumeDialog.setMessage(VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_saved_folder_count_full_to_move, remainingCount));

      break;
    case 43:
      ((ProgressDialog)dialog).setMessage(getString(R.string.dialog_deleting_messages));

      break;
    case 44:
      // The delete-full, permanent-delete and delete-failed dialogs re-read the selection into
      // checkedIds and batchTotal, so their text and a following batch use the same ids.
      checkedIds = getCheckedIds();
      batchTotal = checkedIds.size();
      AlertDialog dialogDeleteFull = (AlertDialog)dialog;
      dialogDeleteFull.setTitle(R.string.dialog_title_deleted_folder_full);
      dialogDeleteFull.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_box_full_to_delete, batchTotal));
      dialogDeleteFull.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_button_empty_deleted);
      dialogDeleteFull.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.dialog_button_cancel);
      break;
    case 46:
      checkedIds = getCheckedIds();
      batchTotal = checkedIds.size();
      AlertDialog dialogDelete = (AlertDialog)dialog;
      dialogDelete.setTitle(VnoteManager.getQuantityString(this, R.plurals.permanently_delete_dialog_title, batchTotal));

      // The permanent-delete message also mentions emptying the deleted folder when that folder
      // (directory 6) is not empty.
      if (VnoteUtils.getInboxCount(getApplicationContext(), 6) > 0)
      {
        dialogDelete.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_delete_permanently_empty_trash_message, batchTotal));
      }
      else {
        dialogDelete.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_delete_permanantly_message, batchTotal));
      }

      dialogDelete.getButton(DialogInterface.BUTTON_POSITIVE).setText(VnoteManager.getQuantityString(this, R.plurals.permanently_delete_dialog_button_text, batchTotal));

      dialogDelete.getButton(DialogInterface.BUTTON_NEGATIVE).setText(getString(R.string.dialog_button_cancel));

      break;
    case 48:
      checkedIds = getCheckedIds();
      batchTotal = checkedIds.size();
      AlertDialog dialogDeleteFailedAndFull = (AlertDialog)dialog;
      dialogDeleteFailedAndFull.setTitle(R.string.dialog_title_deleted_folder_full);
      dialogDeleteFailedAndFull.setMessage(VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_delete_failed_and_delete_box_full, batchTotal));
      dialogDeleteFailedAndFull.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_button_empty_deleted);
      dialogDeleteFailedAndFull.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.dialog_button_cancel);
      break;
    case 108:
      ((AlertDialog)dialog).setOnCancelListener(new RemoveDialogCancelListener(this, id));
      break;
    case 115:
    case 221:
      AlertDialog aud = (AlertDialog)dialog;
      aud.setOnKeyListener(new BackKeyDialogListener(this, id));
      aud.setButton2(getString(R.string.btn_opt_in_no), new PrivacyOptInListener(this, id));
      break;
    case 250:
      ((AlertDialog)dialog).setButton(getString(R.string.opt_in), new ResetDataConfirmListener(this));
      break;
    default:
      // The language dialog (207) is kept so onConfigurationChanged can dismiss it when the
      // language changes.
      if (id == 207) {
        languageChangeDialog = dialog;
      }
      VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
      break;
    }
  }

  /**
   * Before API 14 the menu is cleared and rebuilt from the current state. From API 14, during
   * playback only one speaker toggle stays and list actions are stripped. Otherwise the speaker
   * items go, the retry item follows mwiOn and the 150 limit, the subscribe and trial items follow
   * the menu flag, and play-all, search and multi-select depend on the list.
   */
  @Override
  public final boolean onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      menu.clear();
      if (mwiOn) {
        MenuItem downloadMenu = menu.add(0, R.id.menu_retry_download, 0, R.string.menu_retry_download);

        VnoteManager.getInstance();
        downloadMenu.setIcon(VnoteManager.getResourceIdAttr(this, 95, R.drawable.ic_menu_retry_download));
        if (VnoteUtils.getInboxCount(this, 3) >= 150)
          menu.findItem(R.id.menu_retry_download).setEnabled(false);
        else {
          menu.findItem(R.id.menu_retry_download).setEnabled(true);
        }
      }
      int r = VnoteUtils.getMenuFlag();
      if (r == R.string.menu_subscribe) {
        MenuItem subscribeMenu = menu.add(0, R.id.menu_subscribe, 0, r);
        VnoteManager.getInstance();
        subscribeMenu.setIcon(VnoteManager.getResourceIdAttr(this, 96, R.drawable.ic_menu_subscribe));
      } else if (r == R.string.menu_trial) {
        MenuItem freeTrialMenu = menu.add(0, R.id.menu_trial, 0, r);
        VnoteManager.getInstance();
        freeTrialMenu.setIcon(VnoteManager.getResourceIdAttr(this, 97, R.drawable.ic_menu_freetrial));
      }

      if (mAdapter.getCount() > 0) {
        MenuItem moveToSdMenu = menu.add(0, R.id.menu_move_to_sd, 0, getString(R.string.menu_move_to_sd));
        VnoteManager.getInstance();
        moveToSdMenu.setIcon(VnoteManager.getResourceIdAttr(this, 98, R.drawable.ic_menu_movetosd));
      }
      if (hasUnheardMessages()) {
        MenuItem playAllMenu = menu.add(0, R.id.menu_play_all, 0, R.string.menu_play_all_new);
        VnoteManager.getInstance();
        playAllMenu.setIcon(VnoteManager.getResourceIdAttr(this, 99, R.drawable.ic_vvm_play_all_new));
      }
      if (mAdapter.getCount() > 0) {
        MenuItem deleteMenu = menu.add(0, R.id.menu_delete, 0, R.string.menu_delete);
        VnoteManager.getInstance();
        deleteMenu.setIcon(VnoteManager.getResourceIdAttr(this, 100, R.drawable.ic_vvm_delete));
        MenuItem searchMenu = menu.add(0, R.id.menu_search, 0, R.string.menu_search);
        VnoteManager.getInstance();
        searchMenu.setIcon(VnoteManager.getResourceIdAttr(this, 101, android.R.drawable.ic_menu_search));
      }
      if ((VnoteManager.sharedLinesEnabled) && (VnoteUtils.getLineCount() > 0)) {
        MenuItem filterMenu = menu.add(0, R.id.menu_filter, 0, R.string.menu_filter);
        VnoteManager.getInstance();
        filterMenu.setIcon(VnoteManager.getResourceIdAttr(this, 102, R.drawable.ic_vvm_filter));
      }
      MenuItem settingsMenu = menu.add(0, R.id.menu_settings, 0, R.string.menu_settings);
      VnoteManager.getInstance();
      settingsMenu.setIcon(VnoteManager.getResourceIdAttr(this, 103, android.R.drawable.ic_menu_preferences));
      if (VnoteManager.isFeatureEnabled()) {
        MenuItem refreshMenu = menu.add(0, R.id.menu_refresh, 0, R.string.menu_refresh);
        VnoteManager.getInstance();
        refreshMenu.setIcon(VnoteManager.getResourceIdAttr(this, 104, R.drawable.ic_menu_refresh));
      }
    }
    else if ((mIsPlaying) && (mPlayer != null))
    {
      // With the earpiece off, "speaker on" is removed and "speaker off" stays; with it on, the
      // reverse.
      if (!mPlayer.isEarpieceOn())
        menu.removeItem(R.id.menu_speaker_on);
      else {
        menu.removeItem(R.id.menu_speaker_off);
      }

      menu.removeItem(R.id.menu_retry_download);
      menu.removeItem(R.id.menu_call_voicemail);
      menu.removeItem(R.id.menu_subscribe);
      menu.removeItem(R.id.menu_trial);
      menu.removeItem(R.id.menu_play_all);
      menu.removeItem(R.id.menu_search);
      menu.removeItem(R.id.menu_select_multiple);
      menu.removeItem(R.id.menu_filter);
    } else {
      menu.removeItem(R.id.menu_speaker_on);
      menu.removeItem(R.id.menu_speaker_off);

      if (!mwiOn) {
        menu.removeItem(R.id.menu_retry_download);
        menu.removeItem(R.id.menu_call_voicemail);
      } else if (VnoteUtils.getInboxCount(this, 3) >= 150) {
        MenuItem menuItem = menu.findItem(R.id.menu_retry_download);
        if (menuItem != null)
          menuItem.setEnabled(false);
      }
      else {
        MenuItem menuItem = menu.findItem(R.id.menu_retry_download);
        if (menuItem != null) {
          menuItem.setEnabled(true);
        }
      }
      // The menu flag picks at most one of subscribe and trial; any other value removes both.
      int r = VnoteUtils.getMenuFlag();
      if (r == R.string.menu_subscribe) {
        menu.removeItem(R.id.menu_trial);
      } else if (r == R.string.menu_trial) {
        menu.removeItem(R.id.menu_subscribe);
      } else {
        menu.removeItem(R.id.menu_subscribe);
        menu.removeItem(R.id.menu_trial);
      }

      if (!hasUnheardMessages()) {
        menu.removeItem(R.id.menu_play_all);
      }

      if (mAdapter.getCount() <= 0) {
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_select_multiple);
      }

    }

    return true;
  }

  @Override
  protected final void onRestart()
  {
    super.onRestart();
  }

  /**
   * Runs after onCreate, so the restored filter, selection text, flags and checked ids replace
   * what onCreate derived, before onResume reloads the cursor with them.
   */
  @Override
  protected final void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);

    inboxFull = state.getBoolean("inbox_full");
    mwiOn = state.getBoolean("mwi_on");
    upgradeChecked = state.getBoolean("did_upgrade");
    upgradeMandatory = state.getBoolean("pending_f_upgrade");

    currentQuery = state.getString("sel_key");
    lineType = state.getInt("line_type");

    checkedIds = state.getIntegerArrayList("checkedlist");
  }

  /**
   * Order matters: the cursor is rebuilt before the MWI state, ads and activity registration, and
   * checks are re-applied after the menu rebuild. A mark request still in progress (mark state
   * other than 3) gets its progress dialog again. First-resume privacy handling runs in verbose
   * mode.
   */
  @Override
  protected final void onResume()
  {
    super.onResume();
    updateFullMessageBanner();

    reloadCursor();
    FeatureFlags.getInstance();
    if (FeatureFlags.isFeatureEnabled(1)) {
      sessionId = AnalyticsManager.getSessionId();
      String screenOnString = mScreenOff ? "screen on" : null;
      int listOnState = VnoteUtils.getMessageCount(true);
      int annyOnInbox = VnoteUtils.getInboxCount(this, 3);
      AnalyticsManager.logInboxOn(sessionId, screenOnString, listOnState, annyOnInbox - listOnState);
    }

    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    boolean isMwi = preference.getBoolean("preference_vnotes_mwi", false);

    updateSpeakerButton(isMwi);

    refreshAfterChange();
    VnoteManager.getInstance().setActivity(this, 3);
    if (Config.vttEnabled) {
      removeVttLoadingAlert();
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
      invalidateOptionsMenu();
    restoreCheckedItems();

    if (VnoteManager.getInstance().getMarkState() != 3) {
      String progressMessage = "";
      // Quantity 2 selects the plural wording, since the real count is not known here.
      if (VnoteManager.getInstance().getMarkState() == 1)
        progressMessage = VnoteManager.getQuantityString(this, R.plurals.dialog_message_mark_vnotes_read, 2);
      else if (VnoteManager.getInstance().getMarkState() == 2) {
        progressMessage = VnoteManager.getQuantityString(this, R.plurals.dialog_message_mark_vnotes_unread, 2);
      }

      showProgress(progressMessage);
    }

    boolean bFirst = firstResume;

    if (BuildFlags.verboseMode) {
      boolean isUrlValid = VnoteUtils.isPrivacyWebpageEnabled(this);
      if (bFirst) {
        if (isUrlValid) {
          Logger.logDebug(6, "launch webpage is enabled");
          VnoteManager.getCachedVttSubscription();
          handlePrivacyResponse(SubscriptionManager.getPrivacyResponse());
        } else {
          // With 1 to 5 retries recorded in the config store, a suspended but valid account gets
          // the opt-in request again, unless the stored event type is display_ad_on,
          // display_ad_off or change.
          int mRetryEventCount = ConfigStore.getInstance().readInt(14339, 0, 0);

          if ((mRetryEventCount > 0) && (mRetryEventCount <= 5))
          {
            boolean isAccountValid = SubscriptionManager.isAccountValid();
            if ((SubscriptionManager.isSuspended()) && (isAccountValid)) {
              Logger.logDebug(6, "launch webpage is defered via back key operation retry event " + mRetryEventCount);
              String eventType = ConfigStore.getInstance().readString(14353, 0, "");
              boolean isPrivacyShown = false;
              if ((!StringUtil.isBlank(eventType)) && ((eventType.equalsIgnoreCase("display_ad_on")) || (eventType.equalsIgnoreCase("display_ad_off")) || (eventType.equalsIgnoreCase("change"))))
              {
                isPrivacyShown = true;
              }
              if (!isPrivacyShown)
                VnoteManager.sendPrivacyOptIn(eventType, "voicemail://inbox");
            }
            else {
              Logger.logDebug(6, "User is not eligible for privacy status check ");
            }
          }
        }
      }
    }
  }

  /**
   * Hands the current selection over a configuration change; setupActionBar reads it back before
   * API 14.
   */
  @Override
  public final Object onRetainNonConfigurationInstance()
  {
    if (checkedIds == null)
      checkedIds = new ArrayList();
    checkedIds = getCheckedIds();
    return checkedIds;
  }

  /**
   * Saves list scroll and focus plus the flags, query, filter and selection that
   * onRestoreInstanceState reads back under the same keys.
   */
  @Override
  protected final void onSaveInstanceState(Bundle state)
  {
    super.onSaveInstanceState(state);

    if (listView != null) {
      state.putParcelable("liststate", listView.onSaveInstanceState());
      state.putBoolean("focused", listView.hasFocus());
    }

    state.putBoolean("inbox_full", inboxFull);
    state.putBoolean("mwi_on", mwiOn);
    state.putBoolean("did_upgrade", upgradeChecked);
    state.putBoolean("pending_f_upgrade", upgradeMandatory);

    state.putString("sel_key", currentQuery);

    state.putInt("line_type", lineType);

    state.putIntegerArrayList("checkedlist", checkedIds);
  }

  /**
   * Search is allowed before the adapter exists or when it has rows; the manager is told to search
   * mailbox 3.
   */
  @Override
  public final boolean onSearchRequested() {
    if ((mAdapter == null) || (mAdapter.getCount() > 0)) {
      VnoteManager.getInstance().setMailbox(3);
      return super.onSearchRequested();
    }
    return false;
  }

  /**
   * Re-filters only when the stored filter differs from lineType; a missing key reads as 0 here,
   * not 99999.
   */
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
  {
    if (key.equals("preference_inbox_filter")) {
      int newFilter = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("preference_inbox_filter", 0);

      if (lineType != newFilter) {
        lineType = newFilter;
        reapplyFilter();
      }
    }
  }

  /**
   * Listener registration in onStart is mirrored in onStop, so events and upgrade callbacks reach
   * this screen only while it is started.
   */
  @Override
  protected final void onStart() {
    super.onStart();
    VnoteManager.addListener(this);
    VnoteManager.getInstance().addUpgradeListener(this);
    VnoteManager.getInstance().addUpgradeStateListener(this);
    VnoteManager.getInstance().addUpgradeProgressListener(this);
    if (adView != null)
      adView.onStart();
  }

  @Override
  protected final void onStop() {
    super.onStop();
    VnoteManager.removeListener(this);
    VnoteManager.getInstance().removeUpgradeListener(this);
    VnoteManager.getInstance().removeUpgradeStateListener(this);
    VnoteManager.getInstance().removeUpgradeProgressListener(this);

    // The adapter is asked to reload so it is rebuilt the next time the screen is shown; the ad is
    // destroyed through hideAd before the stop call, so adView is null by then.
    if (mAdapter != null) {
      getAdapter().requestReload();
    }

    hideAd();
    if (adView != null)
      adView.onStop();
  }

  static
  {
    debugLevel = 0;
  }
}
