/*
 * Lists the stored voice notes of directory 5 on external storage and lets the user play them,
 * call or email the sender, save the sender as a contact, delete notes, or move them to directory
 * 3. The list comes from two content-provider queries: one loads the row ids into the
 * per-directory VnoteCache, and the other joins the records into mCursor, which the paging
 * VnoteCursorAdapter reads. Moving or deleting several notes runs as a chain of handler messages.
 * startMultiMove or startMultiDelete takes a snapshot of the checked ids, handleMessage then works
 * on the head of checkedIds (what 26 moves, what 31 deletes), and accept receives each move result
 * as event 139 and schedules the next step. Progress and confirmation dialogs go through
 * showDialog and removeDialog: onCreateDialog builds them and onPrepareDialog fills in the current
 * counts. The activity receives manager events only between onStart and onStop, and is the
 * manager's current activity only between onResume and onPause.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

import com.lanrerex.build.BuildFlags;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.util.InputValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Fields used here but not declared here, such as mAdapter, mCursor, mDirId, handler,
 * speakerController and mPlayer, come from CM_VnoteLazyLoadForm. Every refresh goes through
 * onRequestFinished.
 */
public final class CM_VnoteSaved extends CM_VnoteLazyLoadForm
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        View.OnCreateContextMenuListener, AdapterView.OnItemSelectedListener,
        ActivityStateListener, MessageFilter, VnotesUris {

    TextView messageText;

    Button actionButton;
    
    ListView voicemailList;
    
    static int sharedCounter = 0;

    /**
     * Request codes matched in onActivityResult; each one selects one branch there.
     */
    private final static int UPGRADE_BILLING_REQUEST = 5;

    private final static int RESTORE_AB_REQUEST = 4;

    private final static int VMS_REQUEST = 6;

    private final static int VTTSURVEY_REQUEST = 7;

    private final static int VVFF_REQUEST = 9;

    private final static int CONTACT_METHOD_LOCATE_REQUEST = 14;

    /**
     * Read only to label the log line written when a billing upgrade is cancelled.
     */
    private boolean upgradeMandatory;

    /**
     * Created in onCreate. onPrepareDialog attaches every dialog to it, and it is passed to
     * VnoteDialogManager for dialog ids this class does not build.
     */
    private DialogQueueManager dialogHelper;

    /**
     * Read from the preference_inbox_filter preference (default 99999), but only when shared lines
     * are enabled. It is saved and restored with the instance state under line_type, and reads 0
     * if that key is missing.
     */
    private int lineType;

    /**
     * Finished at the end of a move or delete chain when it is non-null; this class only reads it.
     */
    ActionMode actionMode;

    /**
     * Holds whichever of move-progress dialog 27 or delete-progress dialog 30 onCreateDialog built
     * last. Set to null when that dialog is removed; the chains check for non-null and showing
     * before they update its text.
     */
    ProgressDialog progressDialog;

    /**
     * Sort mode from VnoteManager, turned into an order clause by getSortOrder. onRequestFinished
     * copies the manager's value into it whenever the two differ.
     */
    private int sortOrder = 0;

    /**
     * Popup obtained from VnoteManager.getVttSettings and used for notices such as the moved-count
     * message. A configuration change or the back key cancels it while it is visible.
     */
    private BluetoothPopup notifier = null;

    
    /**
     * Number of indicator rows looked up in onCreate when shared lines are enabled.
     */
    private static int slotCount = 5;

	/**
	 * These three arrays are filled only when shared lines are enabled; otherwise they stay null.
	 */
	private RelativeLayout rowlayouts[]; 

	private TextView tvText[];

	private ImageView tvIcon[];
	
	/**
	 * Sender address remembered by the save-contact menu item, so that the contact editor opened
	 * in onActivityResult can prefill it as the phone number.
	 */
	String lastPhoneNumber = "";

	private Button callVoicemailButton;
	
	/**
	 * Id of the note chosen for a single delete from the context menu, set before dialog 8 or 12
	 * is shown.
	 */
	int selectedMessageId = 0;
	
	/**
	 * Number of notes left unmoved when a move chain stops with status 11; dialog 29 shows this
	 * count.
	 */
	private int remainingCount;

	private LinearLayout messageSection;
	
	private TextView emptyText;
	
    /**
     * Static handle returned by getInstance. Set in onCreate and cleared only when the activity is
     * destroyed while finishing.
     */
    private static CM_VnoteSaved instance = null;
    
    /**
     * Row whose name ellipsis was last changed on selection, kept so that the next selection or
     * onNothingSelected can reset it to END.
     */
    ListItemHolder selectedHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.sortOrder = VnoteManager.getInstance().getSortOrder();
		// Fixes the directory this screen lists; every query and count below uses mDirId.
		mDirId = 5;
		instance = this;
		notifier = VnoteManager.getVttSettings();
		// If a service instance exists but has not started yet, it is posted the start action; in
		// every other case, including no service instance, the app start request is made.
		if (CM_Service.getInstance() != null && !CM_Service.isServiceStarted()) {
			CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
		} else {
			CM_App.requestStart();
		}
		VnoteManager.getInstance();
		VnoteManager.handleRestoreNotifications(false);
		VnoteUtils.applyTheme(this);

		super.onCreate(savedInstanceState);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		setContentView(R.layout.vnotes_inbox_form);
		dialogHelper = new DialogQueueManager(this);
		// With shared lines, the filter preference is read once and this activity is registered
		// for preference changes. onDestroy unregisters it, but only when the activity is
		// finishing.
		if (VnoteManager.sharedLinesEnabled) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			lineType = prefs.getInt("preference_inbox_filter",
					99999);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.registerOnSharedPreferenceChangeListener(this);
		}

		voicemailList = getListView();
		voicemailList.setFocusable(true);
		voicemailList.setOnItemSelectedListener(this);
		voicemailList.setOnTouchListener(this);
		voicemailList.setSelection(0);

		// From API 14 the layout's title section is hidden, because getTitleView uses the action
		// bar custom view instead. The list margins are zeroed and multiple selection runs in a
		// modal action mode; older versions get a long-press context menu instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { 
			((LinearLayout) findViewById(R.id.TitleSection)).setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) voicemailList
					.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			voicemailList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			voicemailList
					.setMultiChoiceModeListener(new SavedActionModeCallback(this));
		} else {
			voicemailList.setOnCreateContextMenuListener(this);
		}

		emptyText = (TextView) findViewById(R.id.empty);
		messageSection = (LinearLayout) findViewById(R.id.MessageSection);

		// Without a mounted SD card no adapter is created. mAdapter stays null, and later code
		// falls back to counting the directory.
		if (VnoteUtils.isSdCardMounted() == false) {
			messageSection.setVisibility(View.GONE);
			emptyText.setText(R.string.no_sdcard_in_saved);
		} else {
			// The id query fills the cache that the adapter is built on. If the query returns
			// null, mAdapter stays null, as it does when there is no card.
			VnoteCache cache = VnoteManager.getVnoteCache(mDirId);
			Cursor c = getContentResolver().query(VnotesUris.VNOTES_EXTERNAL_URI, ID_PROJECTION, buildSelection(),
					null, getSortOrder(sortOrder));
			if (c != null) {
				c.getCount();
				cache.loadIds(c);
				c.close();

				mAdapter = new VnoteCursorAdapter(this,
						R.layout.vnotes_inbox_list_item, cache, 5, false);
				setListAdapter(mAdapter);
			}
		}
		// This replaces the no-card text set above. With no card, updateEmptyView below sets the
		// error text from VnoteUtils.
		emptyText.setText(R.string.no_messages_sdcard);

		// speakerController is still null on the first creation, so this call skips the count. The
		// count reaches the drop-down later, through onRequestFinished in onResume.
		updateEmptyView();
		voicemailList.setOnScrollListener(this);
		voicemailList.setFastScrollEnabled(false);

		callVoicemailButton = (Button) findViewById(R.id.callVoicemailButton);
		callVoicemailButton.setOnClickListener(this);
		speakerButton = (ImageButton) findViewById(R.id.speakerBtn);
		speakerButton.setOnClickListener(this);

		RelativeLayout mwiLayout = (RelativeLayout) findViewById(R.id.mwiSection);
		mwiLayout.setVisibility(View.GONE);

		callVoicemailButton.setFocusable(false);

		updateFullMessage();

		// Row views are found by adding offsets in steps of 3 to the first resource id, so the
		// generated ids for root, text and image must interleave in that order. For example, with
		// i = 4 the root is mwiroot1 + 12.
		if (VnoteManager.sharedLinesEnabled) {
			rowlayouts = new RelativeLayout[slotCount];
			tvText = new TextView[slotCount];
			tvIcon = new ImageView[slotCount];
			for (int i = 0; i < slotCount; i++) {
				rowlayouts[i] = (RelativeLayout) this
						.findViewById(R.id.mwiroot1 + i * 3);
				tvText[i] = (TextView) this.findViewById(R.id.mwitext1 + i * 3);
				tvIcon[i] = (ImageView) this.findViewById(R.id.mwiimage1 + i
						* 3);
			}
		}
		setupCustomActionBar();

		// The drop-down is created only once; onConfigurationChanged re-initialises the same
		// instance against the new title view.
		if (speakerController == null) {
			speakerController = new FolderDropDownController(this, getTitleView(), 5);
		}
	}

	/**
	 * The activity handles configuration changes itself, so it rebuilds the action bar view and
	 * re-binds the drop-down. The count comes from the adapter, or from counting directory 5 when
	 * there is no adapter.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (notifier.isVisible()) {
			notifier.cancel();
		}
		setupCustomActionBar();
		if (speakerController != null) {
			speakerController.updateOrientation(newConfig.orientation);
			speakerController.init(this, getTitleView(), 5);
			int count = mAdapter != null ? mAdapter.getCount() : VnoteUtils
					.countVnotesInDir(this, 5);
			speakerController.setCount(count);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Manager events reach accept only while the activity is started.
        VnoteManager.addListener((MessageFilter) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VnoteManager.removeListener((MessageFilter) this);
        // Only when an adapter exists; without a card mAdapter is null and there is nothing to
        // reload.
        if (mAdapter != null) {
            getAdapter().requestReload();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    @Override
    protected void onResume() {
    	super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        // Makes this the manager's current activity; the move step in handleMessage checks for
        // this and does nothing when another activity is current.
        VnoteManager.getInstance().setActivity(this, 13);
        // Every resume requeries the list and then re-checks any saved ids; restoreCheckedItems
        // needs mAdapter whenever checkedIds is set.
        onRequestFinished();
        restoreCheckedItems();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // Pending work is cancelled before the manager forgets this activity. A move step that is
        // still queued then finds that getCurrentActivity is not this activity and does nothing.
        cancelSeekMessages();
        cancelMove();
        VnoteManager.getInstance().setActivity((Activity) null, 0);
    }

    /**
     * Stops a running multi-move. It clears the dialog manager's timeouts, drops any queued
     * what-26 step so the chain cannot continue, and removes move-progress dialog 27.
     */
    private void cancelMove() {

        if (handler != null) {
            VnoteDialogManager.getInstance().cancelTimeouts();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            if (handler != null && handler.hasMessages(26)) {
                handler.removeMessages(26);
            }
            removeDialog(27);
            // The field may hold the multi-delete dialog 30 instead, which removeDialog(27) leaves
            // showing; it is kept then, so that dismissDeleteDialog removes it when the chain ends.
            if (!progressDialog.isShowing()) {
                progressDialog = null;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // isFinishing is read before super.onDestroy. Cleanup runs only on a real finish, not when
        // the activity is recreated, so in that case instance stays set.
        boolean isFinishing = isFinishing();
        super.onDestroy();
        if (isFinishing) {
            cancelSeekMessages();
            cancelMove();

            if (mAdapter != null) {
                Cursor cursor = getAdapter().getCursor();
                if (cursor != null && !cursor.isClosed()) {
                    // Closes the adapter's cursor only if it exists and is still open, so a cursor
                    // that was already closed is not closed again.
                    cursor.close();
                }
            }
            if (VnoteManager.sharedLinesEnabled) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .unregisterOnSharedPreferenceChangeListener(this);
            }
            instance = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Manager event callback; it returns true when it claims the event. Codes 117 and 137 refresh
     * and claim the event, 118 refreshes but returns false, 126 updates the empty view only with
     * shared lines, and 139 with segmentId 3, the destination directory passed to moveVnote here,
     * reports one move result.
     */
    @Override
    public boolean accept(int eventCode, long streamId, long segmentId,
            Object eventData) {
        switch (eventCode) {
            case 117:
                onRequestFinished();
                return true;
            case 118:
                onRequestFinished();
                return false;
            case 126:
                if (VnoteManager.sharedLinesEnabled) {
                    updateEmptyView();
                }
                break;
            case 137:
                onRequestFinished();
                updateEmptyView();
                return true;

            case 139:
                if (segmentId == 3) {
                    // On API 14 and later, each result advances the queued chain; below that, the
                    // result is handled as a single move by the block after this one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        IntHolder status = (IntHolder) eventData;
                        if (status.value == 0) {
                            // On success the moved note is the head of checkedIds, since
                            // handleMessage moves checkedIds.get(0). It is popped and movedCount
                            // advanced before the list requeries.
                            if (checkedIds != null && checkedIds.size() > 0) {
                                checkedIds.remove(0);
                            }
                            movedCount++;
                            onRequestFinished();
                        }
                        // While multiOperation is true, no next step is scheduled. If notes
                        // remain, the progress dialog is dropped and dialog 28 shows how many have
                        // moved; otherwise onMoveFinished closes the chain.
                        if (multiOperation && status.value == 0) {
                            if (movedCount < selectedCount) {
                                removeDialog(27);
                                progressDialog = null;
                                showDialog(28);
                                break;
                            }
                            onMoveFinished();
                            break;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // The progress text shows the next note's position; for example, with
                            // 5 selected and 2 moved it shows 3 of 5.
                            if (movedCount < selectedCount) {
                                String format = VnoteManager.formatQuantityString(
                                        getApplicationContext(),
                                        R.plurals.dialog_message_multi_move,
                                        selectedCount, movedCount + 1, selectedCount);
                                progressDialog.setMessage(format);
                            }
                            // Success schedules the next what-26 step 10 ms later; any other
                            // status ends the chain here.
                            if (status.value == 0) {
                                Message message = Message.obtain();
                                message.what = 26;
                                handler.sendMessageDelayed(message, 10);
                            } else {
                                removeDialog(27);
                                progressDialog = null;
                                if (getAdapter().getCursor() != null) {
                                    Logger.logDebug(6, "requerying Move form list started");
                                    onRequestFinished();
                                    Logger.logDebug(6, "requerying Move form list ended");
                                }
                                // Status 11 shows dialog 29 with the remaining count, selected
                                // minus moved; for example, 5 − 2 = 3. Any other failure shows
                                // dialog 129, which VnoteDialogManager builds. The unmoved ids are
                                // then checked again in the list.
                                if (status.value == 11) {
                                    remainingCount = selectedCount - movedCount;
                                    showDialog(29);
                                } else {
                                    showDialog(129);
                                }
                                restoreCheckedItems();
                                multiOperation = false;
                            }
                        }
                        return true;
                    }

                    // Single-move path: dialog 23 is removed. Status 11 shows dialog 24 and any
                    // other non-zero status shows 129. On success, dialog 138 is shown if
                    // directory 3 already holds 150 or more notes, then the list refreshes and the
                    // popup confirms the move.
                    removeDialog(23);
                    IntHolder status = (IntHolder) eventData;
                    if (status.value != 0) {
                        if (status.value == 11) {
                            showDialog(24);
                        } else {
                            showDialog(129);
                        }
                    } else {
                        if (VnoteUtils.countVnotesInDir(this, 3) >= 150) {
                            showDialog(138);
                        }
                        onRequestFinished();
                        notifier.setContent(getString(R.string.toast_title_moved_to_inbox),
                                getString(R.string.toast_moved_to_inbox));
                        notifier.showAtDefault();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Runs the bulk chains one note per message. What 31 deletes the head of checkedIds and posts
     * itself again after 10 ms. What 26 starts moving the head and leaves it to accept to post the
     * next step once the result arrives.
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 31:
                // When multiOperation is set, the delete chain stops at the next step and any
                // queued step is dropped. If not every note was deleted, dialog 33 shows how many
                // were; for example, 2 of 5.
                if (multiOperation && checkedIds.size() > 0) {
                    if (handler != null && handler.hasMessages(31)) {
                        handler.removeMessages(31);
                    }
                    dismissDeleteDialog();
                    multiOperation = false;
                    if (processedCount < selectedCount) {
                        showDialog(33);
                    } else {
                        onDeleteFinished();
                    }
                } else if (checkedIds.size() > 0) {
                    // The progress text shows the note about to be deleted, processedCount + 1 out
                    // of selectedCount.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        String format = VnoteManager.formatQuantityString(
                                getApplicationContext(),
                                R.plurals.dialog_message_multi_delete, selectedCount,
                                processedCount + 1, selectedCount);
                        progressDialog.setMessage(format);
                    }
                    // Deletes the head id from directory 5 and pops it before posting the next
                    // step, so each message removes exactly one id.
                    int headercvi = (Integer) checkedIds.get(0);
                    VnoteUtils.deleteVnoteForDir(getApplicationContext(), headercvi, 5);
                    checkedIds.remove(0);
                    processedCount++;
                    Message m = Message.obtain();
                    m.what = 31;
                    handler.sendMessageDelayed(m, 10);
                } else {
                    // The list is empty, so the chain ends: the progress dialog goes, the list
                    // requeries and the action mode closes.
                    dismissDeleteDialog();
                    if (getAdapter().getCursor() != null) {
                        Logger.logDebug(6, "requerying delete form list started");
                        onRequestFinished();
                        Logger.logDebug(6, "requerying delete form list ended");
                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
                break;
            case 26:
                VnoteManager.getInstance();
                // Moves go ahead only while this activity is current (set in onResume, cleared in
                // onPause), so pausing the screen stops the chain.
                if (VnoteManager.getCurrentActivity() == CM_VnoteSaved.this && checkedIds != null) {
                    if (checkedIds.size() > 0) {
                        // Moves the head id from directory 5 to 3. accept receives the result as
                        // event 139, pops the id and schedules the next step.
                        int fromCvi = (Integer) checkedIds.get(0);
                        VnoteManager.getInstance().moveVnote(fromCvi,
                                5, 3);
                    } else {
                        // Every id has moved. The progress dialog closes and the popup shows
                        // movedCount. Dialog 138 warns if directory 3 holds 150 or more notes, the
                        // list refreshes, the selection is restored and the action mode ends.
                        removeDialog(27);
                        progressDialog = null;
                        showMovedToInboxToast();
                        if (VnoteUtils.countVnotesInDir(this, 3) >= 150) {
                            showDialog(138);
                        }
                        if (getAdapter().getCursor() != null) {
                            Logger.logDebug(6,
                                    "requerying Move form list started");
                            onRequestFinished();
                            Logger.logDebug(6,
                                    "requerying Move form list ended");
                        }
                        multiOperation = false;
                        restoreCheckedItems();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESTORE_AB_REQUEST) {
            Logger.logInfo(6, "Message " + data);
            // After the restore request the caches are cleared; data is only logged.
            VnoteUtils.clearCaches();
            getAdapter();
            VnoteCursorAdapter.noop();

        } else if (requestCode == UPGRADE_BILLING_REQUEST) {
            // A cancelled billing request makes the manager check the upgrade status again.
            if (resultCode == Activity.RESULT_CANCELED) {

                Logger.logInfo(6,
                        "Upgrade Canceled " + (upgradeMandatory ? "Mandatory" : "Optional"));
                VnoteManager.getInstance().checkUpgradeStatus();
            }
        } else if (requestCode == VMS_REQUEST) {
            VnotesService.getInstance();
            VnotesService.dispatchIntent("com.lanrerex.app.vnotes.VMSSETUPDONE",
                    0, 0);
        } else if (requestCode == VTTSURVEY_REQUEST) {
            VnotesService.getInstance();
            VnotesService.dispatchIntent("com.lanrerex.app.vnotes.VTTSURVEYDONE",
                    0, 0);
        } else if (requestCode == VVFF_REQUEST) {

            // Result code 2 from this request shows dialog 5, the playback-prepare error.
            if (resultCode == 2) {
                showDialog(5);

            }
        } else if (requestCode == CONTACT_METHOD_LOCATE_REQUEST && resultCode == Activity.RESULT_OK) {
            // data must not be null here. The picked contact's Uri opens the contact editor, with
            // lastPhoneNumber prefilled as the phone number.
            Uri existingContactUri = data.getData();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(existingContactUri);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, lastPhoneNumber);
            startActivity(intent);
        }
    }

    /**
     * Builds the dialogs whose ids are matched here and passes every other id to
     * VnoteDialogManager together with dialogHelper. Managed dialogs are created once per id and
     * prepared on every show, so dialogs built with an empty message get their text in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) { 
        AlertDialog dialog;

        switch (id) {

            case 1: 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_error).setMessage(
                        R.string.dialog_message_error_no_selection).setPositiveButton(
                        R.string.dialog_button_ok, null).create();
                return dialog;

            case 5: 

                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_attention).setMessage(
                        R.string.dialog_message_vnote_error_playback_prepare_error)
                        .setPositiveButton(R.string.dialog_button_ok, null).create();
                return dialog;

            case 4:
                 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_attention).setMessage(
                        R.string.dialog_message_cannot_reply).setPositiveButton(
                        R.string.dialog_button_ok, null).create();
                return dialog;

            // Dialogs 8 and 12 are the two single-delete confirmations the context menu chooses
            // between: 8 when the locked bit is set, 12 otherwise.
            case 8: 

                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_delete).setMessage(
                        R.string.dialog_message_permanently_delete_locked_message)
                        .setPositiveButton(R.string.dialog_button_delete,
                                new VnoteSavedSaveListener(this)).setNegativeButton(
                                R.string.dialog_button_cancel, null).create();

                return dialog;

            case 9: 

                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_delete).setMessage(
                        VnoteManager.getQuantityString(
                                this,
                                R.plurals.dialog_message_permanently_delete_unheard, 1))
                        .setPositiveButton(R.string.dialog_button_delete,
                                new SaveConfirmListener(this)).setNegativeButton(
                                R.string.dialog_button_cancel, null).create();
                return dialog;

            case 6:
                 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_delete).setMessage(
                        R.string.dialog_message_permanently_delete_locked_and_unheard_message)
                        .setPositiveButton(R.string.dialog_button_delete,
                                new SaveRetryListener(this)).setNegativeButton(
                                R.string.dialog_button_cancel, null).create();

                return dialog; 

            case 11:
                 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_delete).setMessage(
                        R.string.dialog_message_permanently_delete_unread_message)
                        .setPositiveButton(R.string.dialog_button_delete,
                                new SaveAgainListener(this)).setNegativeButton(
                                R.string.dialog_button_cancel, null).create();

                return dialog;

            case 12:
                 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this)
                        .setTitle(R.string.dialog_title_permanently_delete_message)
                        .setMessage(
                                R.string.dialog_message_permanently_delete_from_saved)
                        .setPositiveButton(R.string.dialog_button_delete_message,
                                new DeleteSaveListener(this)).setNegativeButton(
                                R.string.dialog_button_cancel, null).create();

                return dialog;

            case 23: 
                ProgressDialog listeningDialog = new ProgressDialog(CM_VnoteSaved.this);
                listeningDialog.setTitle(getString(R.string.dialog_title_move_to_inbox_wait));
                listeningDialog.setIndeterminate(true);
                
                listeningDialog.setOnKeyListener(new NoOpKeyListener2(this));
                listeningDialog
                        .setMessage(getString(R.string.dialog_message_moving_to_inbox));
                listeningDialog.setOnKeyListener(new BackKeyUpListener(this));
                return listeningDialog;

            case 25: 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage(R.string.dialog_message_inbox_folder_full_move_previously)
                        .setPositiveButton(R.string.dialog_button_ok, null).create();

                return dialog;

            // The title, message and button text are set again in onPrepareDialog on every show.
            case 24:
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this).setTitle(
                        R.string.dialog_title_inbox_folder_full).setMessage("") 
                        .setPositiveButton(R.string.dialog_button_ok, null).create();
                return dialog;

            case 26: 
            {

                String[] addToContactItems = {
                        getString(R.string.dialog_item_add_new_contact),
                        getString(R.string.dialog_item_add_to_existing_contact)
                };

                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_add_to_contacts))
                        .setItems(addToContactItems, new ContactPickListener2(this))
                        .setNegativeButton(getString(R.string.dialog_button_cancel),
                                new DismissDialogListener(this))
                        .create();
                return dialog;
            }

            case 22: 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this)
                        .setTitle(getString(R.string.dialog_title_forward_voicemail))
                        .setMessage(R.string.dialog_message_forward_voicemail)
                        .setOnKeyListener(new BackFinishKeyListener(this))
                        .setPositiveButton(R.string.menu_forward,
                                new ResetSelectionListener(this)).setNegativeButton(
                                R.string.dialog_button_later, new SavedFinishListener(this))
                        .create();
                return dialog;

            // Kept in progressDialog so that accept and handleMessage can update its text and
            // check whether it is showing.
            case 27: 
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setTitle(getString(R.string.dialog_title_move_to_inbox_wait));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog
                        .setOnKeyListener(new BackKeyFlagListener(this));
                this.progressDialog.setOnCancelListener(new ClearSelectionCancelListener(this));
                return this.progressDialog;

            // The message is filled in onPrepareDialog with the number moved so far.
            case 28:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_cancel_move))
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_move,
                                new MultiMoveConfirmListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel_request,
                                new ResetDialogListener(this))
                        .setOnKeyListener(new BackDismissKeyListener(this)).create();
                return dialog;

            case 29: 
                dialog = new AlertDialog.Builder(CM_VnoteSaved.this)
                        .setTitle(
                                R.string.dialog_title_inbox_folder_full).setMessage("")
                        .setPositiveButton(R.string.dialog_button_ok, null).create();
                return dialog;

            // onPrepareDialog sets the count-dependent title, message and button labels from the
            // list's checked count.
            case 32:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_delete)).setMessage(
                                "")
                        .setPositiveButton(R.string.dialog_button_delete,
                                new ConfirmActionListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null).create();
                return dialog;

            // Delete progress. It shares the progressDialog field with dialog 27, so the field
            // tracks only one of the two at a time.
            case 30:

                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setTitle(getString(R.string.dialog_title_multi_delete));
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setOnKeyListener(new IgnoreKeyListener(this));
                this.progressDialog.setOnKeyListener(new BackKeyFlagListener2(this));
                return this.progressDialog;

            case 33:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_cancel_delete))
                        .setMessage("") // set dialog text instead
                        .setPositiveButton(R.string.dialog_button_delete,
                                new MultiDeleteListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel_request,
                                new CancelListener(this))
                        .setOnKeyListener(new BackCancelKeyListener(this)).create();
                return dialog;

        }

        // Any id not matched above, such as 129 or 138, is created by VnoteDialogManager.
        return VnoteDialogManager.getInstance().createDialog(this, id, dialogHelper);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Every prepared dialog is attached to dialogHelper, including the ones filled in here.
        dialogHelper.attachDialog(id, dialog);
        switch (id) {

            case 6:
                ((AlertDialog) dialog)
                        .setMessage(getString(R.string.dialog_message_permanently_delete_locked_and_unheard_message));
                break;
            case 9:
                ((AlertDialog) dialog).setMessage(VnoteManager
                        .getQuantityString(
                                this,
                                R.plurals.dialog_message_permanently_delete_unheard,
                                selectedCount));
                break;
            case 24:
                AlertDialog alert = (AlertDialog) dialog;
                alert.setTitle(R.string.dialog_title_inbox_folder_full);
                alert.setMessage(VnoteManager.getQuantityString(this,
                        R.plurals.dialog_message_inbox_folder_full_to_move, 1));
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                        R.string.dialog_button_ok);
                break;
            // The progress text starts at 1 of selectedCount, so selectedCount must be set before
            // showDialog(27); startMultiMove does this.
            case 27:
                ((ProgressDialog) dialog).setMessage(VnoteManager
                        .formatQuantityString(getApplicationContext(),
                                R.plurals.dialog_message_multi_move, selectedCount, 1,
                                selectedCount));
                break;
            // Shows how many notes moved before the chain stopped, out of selectedCount.
            case 28:
                ((AlertDialog) dialog).setMessage(VnoteManager.formatQuantityString(
                        getApplicationContext(),
                        R.plurals.dialog_message_multi_move_cancel, selectedCount,
                        movedCount, selectedCount));
                break;

            case 29:

                ((AlertDialog) dialog)
                        .setMessage(VnoteManager
                                .formatQuantityCount(
                                        this,
                                        R.plurals.dialog_message_inbox_folder_full_move_incomplete,
                                        remainingCount));
                break;
            // Starts at 1 of selectedCount; startMultiDelete sets selectedCount before showing
            // this dialog.
            case 30:
                ((ProgressDialog) dialog).setMessage(VnoteManager
                        .formatQuantityString(getApplicationContext(),
                                R.plurals.dialog_message_multi_delete, selectedCount, 1,
                                selectedCount));
                break;
            case 32:
                // Reads the count live from the list and stores it in selectedCount, so 3 checked
                // rows give the three-item plurals in the title, message and button.
                selectedCount = voicemailList.getCheckedItemCount();
                AlertDialog deleteDialog = (AlertDialog) dialog;
                deleteDialog.setTitle(VnoteManager.getQuantityString(this,
                        R.plurals.permanently_delete_dialog_title, selectedCount));

                deleteDialog.setMessage(VnoteManager.getQuantityString(this,
                        R.plurals.permanently_delete_message_from_saved, selectedCount));

                deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setText(
                                VnoteManager.getQuantityString(this,
                                        R.plurals.permanently_delete_dialog_button_text,
                                        selectedCount));

                deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
                        R.string.dialog_button_cancel);
                break;
            // When processedCount is 0, the fixed nothing-deleted text is used instead of the
            // plural.
            case 33:
                ((AlertDialog) dialog)
                        .setMessage(processedCount > 0 ? VnoteManager
                                .formatQuantityString(getApplicationContext(),
                                        R.plurals.dialog_message_multi_delete_cancel,
                                        selectedCount, processedCount, selectedCount)
                                : getString(R.string.dialog_message_multi_delete_cancel_none));
                break;
            case 34:
                ((AlertDialog) dialog).setMessage(VnoteManager.getQuantityString(this,
                        R.plurals.dialog_message_permanently_delete_locked, selectedCount));
                break;
            case 35:
                ((AlertDialog) dialog).setMessage(VnoteManager.getQuantityString(this,
                        R.plurals.dialog_message_permanently_delete_locked_and_unheard,
                        selectedCount));
                break;
            // Dialogs not handled above are prepared by VnoteDialogManager.
            default:
                VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
                break;
        }
    }

    /**
     * Removes delete-progress dialog 30 and forgets the field; when the field is null, nothing is
     * removed.
     */
    private void dismissDeleteDialog() {
        if (progressDialog != null) {
            removeDialog(30);
            progressDialog = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sd_card_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items are handled here only when the superclass did not consume them; the method always
        // returns true.
        if (!super.onOptionsItemSelected(item)) {

            switch (item.getItemId()) {
                case R.id.sd_menu_settings:
                    VnoteUtils.startSettings(this);
                    break;

                // Moving is blocked with dialog 25 once directory 3 holds 150 or more notes;
                // otherwise the move form opens with a fade.
                case R.id.sd_menu_move_to_inbox:
                    if (VnoteUtils.countVnotesInDir(this, 3) >= 150) {
                        showDialog(25);
                    } else {
                        VnoteUtils.startSavedMoveForm(this);

                        overridePendingTransition(android.R.anim.fade_in,
                                android.R.anim.fade_out);
                    }

                    break;

                case R.id.sd_menu_delete: {
                    VnoteUtils.startSavedDeleteForm(mDirId, VnoteManager.sharedLinesEnabled, this);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);

                    break;
                }
				case R.id.menu_speaker_off:
				case R.id.menu_speaker_on:
					resumePlayback();
					break;
				case R.id.sd_menu_search:
					onSearchRequested();
					break;

				case R.id.action_sendFeedback:
					VnoteUtils.openInboxDelete(this);
					break;

				case R.id.menu_select_multiple:
					// On API 14 and later the list is in multiple-modal choice mode, so checking
					// row 0 starts the selection action mode.
					voicemailList.setItemChecked(0, true);
					break;

				case R.id.action_help:
					VnoteUtils.openWebHelp(this);
					break;
				default:
					break;
			}
		}
		return true;

	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Below API 14, no adapter or an empty list removes move, delete and search, and no card
        // also removes search.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mAdapter == null || (mAdapter != null && mAdapter.getCount() <= 0)) {
                menu.removeItem(R.id.sd_menu_move_to_inbox);
                menu.removeItem(R.id.sd_menu_delete);
                menu.removeItem(R.id.sd_menu_search);
            }
            if (!VnoteUtils.isSdCardMounted()) {
                menu.removeItem(R.id.sd_menu_search);
            }
        } else {

            if (mAdapter == null || (mAdapter != null && mAdapter.getCount() <= 0)) {
                menu.removeItem(R.id.sd_menu_move_to_inbox);
                menu.removeItem(R.id.sd_menu_delete);
                menu.removeItem(R.id.sd_menu_search);
                menu.removeItem(R.id.menu_select_multiple);
            }
            // While playing, only one speaker item stays: menu_speaker_off if the speakerphone is
            // off, menu_speaker_on if it is on. Both call resumePlayback. When not playing, both
            // are removed.
            if (mIsPlaying && mPlayer != null) {
                if (!mPlayer.isSpeakerphoneOn()) {

                    menu.removeItem(R.id.menu_speaker_on);
                } else {
                    menu.removeItem(R.id.menu_speaker_off);
                }
                menu.removeItem(R.id.sd_menu_search);
                menu.removeItem(R.id.menu_select_multiple);
            } else {
                menu.removeItem(R.id.menu_speaker_on);
                menu.removeItem(R.id.menu_speaker_off);
            }
            if (!VnoteUtils.isSdCardMounted()) {
                menu.removeItem(R.id.sd_menu_search);
                menu.removeItem(R.id.menu_select_multiple);
            }
        }

        return true;

    }

    @Override
    public boolean onSearchRequested() {

    	// An empty list blocks search, but a null adapter (no card) does not. Otherwise the
    	// manager is told mailbox 5 before the system search starts.
    	if (mAdapter != null && mAdapter.getCount() <= 0) {
            return false;
        }

        VnoteManager.getInstance().setMailbox(5);
        return super.onSearchRequested();

    }

    public void onClick(View v) {
        if (v == callVoicemailButton) {

            VnoteUtils.callOwnNumber(this);
        }
        if (v == speakerButton) {
            resumePlayback();
        }

    }
    
    /**
     * Only one row's name scrolls at a time. The previous holder is reset to END, and the new row
     * scrolls as a marquee only when its summary is hidden or its name is empty. Each row view's
     * tag must be a ListItemHolder.
     */
    public final void onItemSelected(AdapterView parent, View view, int i, long id) {

        if (selectedHolder != null) {
            selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            selectedHolder = null;
        }

        ListItemHolder holder = (ListItemHolder) view.getTag();
        if (holder.summaryText.isShown() && !TextUtils.isEmpty(holder.nameText.getText())) {
            holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        selectedHolder = holder;
    }

    /**
     * The popup text is the plural for movedCount, so it must run before the next startMultiMove
     * resets that count.
     */
    final void showMovedToInboxToast() {

        String messageText = VnoteManager.formatQuantityCount(getApplicationContext(),
                R.plurals.toast_message_moved_to_inbox, movedCount);
        notifier.setContent(getString(R.string.toast_title_moved_to_inbox), messageText);
        notifier.showAtDefault();

    }

    @Override
    public void onNothingSelected(AdapterView arg0) {

        if (selectedHolder != null) {
            selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
            selectedHolder = null;
        }
    }

    /**
     * Returns null before the first onCreate and after the activity is destroyed while finishing.
     */
    public static CM_VnoteSaved getInstance() {
        return instance;
    }

    // Starts moving the checked messages to the inbox one at a time.
    static boolean startMultiMove(CM_VnoteSaved saved) {
        boolean started = false;
        saved.stopPlayback();
        saved.movedCount = 0;
        // If directory 3 already holds 150 or more notes, nothing moves: dialog 24 is shown and
        // false returned.
        if (VnoteUtils.countVnotesInDir(saved, 3) >= 150) {
            saved.showDialog(24);
        } else {
            // Takes a snapshot of the checked ids and their count, clears the stop flag, and runs
            // the first move step 250 ms after posting, while progress dialog 27 is shown.
            saved.checkedIds = saved.getCheckedIds();
            saved.selectedCount = saved.voicemailList.getCheckedItemCount();
            saved.multiOperation = false;
            Message message = Message.obtain();
            message.what = 26;
            saved.handler.sendMessageDelayed(message, 250);
            saved.showDialog(27);
            started = true;
        }
        return started;
    }

    // Starts deleting the checked messages one at a time.
    static void startMultiDelete(CM_VnoteSaved saved) {
        saved.stopPlayback();
        saved.multiOperation = false;
        // checkedIds and selectedCount are taken from the list at this moment, and processedCount
        // restarts at 0.
        saved.checkedIds = saved.getCheckedIds();
        saved.selectedCount = saved.voicemailList.getCheckedItemCount();
        saved.processedCount = 0;
        saved.showDialog(30);
        Message message = Message.obtain();
        message.what = 31;
        // The first step waits 1500 ms and later steps 10 ms each; for example, with 3 notes the
        // deletes run at about 1500, 1510 and 1520 ms and the empty check at 1530 ms.
        saved.handler.sendMessageDelayed(message, 1500);
    }

    static void noOp() {

    }

    private void restoreCheckedItems() {
        // Choices are cleared first so that only ids still in the list end up checked; ids that
        // are gone are skipped. mAdapter must exist whenever checkedIds is set. The cost is ids
        // times rows, e.g. 10 ids over 200 rows make 2000 comparisons.
        getListView().clearChoices();

        if (checkedIds != null) {
            ListView listView = getListView();

            int count = checkedIds.size();
            int rowCursorCount = mAdapter.getCount();
            List<Integer> rowIdsChecked = new ArrayList<Integer>();
            for (int index = 0; index < count; index++) {
                for (int rowIndex = 0; rowIndex < rowCursorCount; rowIndex++) {
                    // Each saved Integer id is compared with the adapter's long row id for every
                    // row.
                    if (((Integer) checkedIds.get(index)).intValue() == mAdapter.getItemId(rowIndex)) {
                        rowIdsChecked.add(rowIndex);
                    }
                }
            }
            int idCount = rowIdsChecked.size();
            for (int index = 0; index < idCount; index++) {
                listView.setItemChecked(rowIdsChecked.get(index), true);
            }
        }
    }

    /**
     * Returns the view the drop-down attaches to. On API 14 and later this is the custom view set
     * by setupCustomActionBar, so that must run first; on older versions it is the layout's title
     * section.
     */
    private View getTitleView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getActionBar().getCustomView();
        } else {
            return findViewById(R.id.TitleSection);
        }
    }

    /**
     * Ends a move chain that stopped or completed. It clears the stop flag, removes progress
     * dialog 27 if it is showing, requeries, and checks again the ids still left in checkedIds.
     */
    final void onMoveFinished() {
        multiOperation = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            removeDialog(27);
            progressDialog = null;
        }

        if (getAdapter().getCursor() != null) {
            Logger.logDebug(6,
                    "requerying Move form list started");
            onRequestFinished();
            Logger.logDebug(6,
                    "requerying Move form list ended");
        }
        restoreCheckedItems();
    }

    /**
     * Called from handleMessage when a stopped delete chain had already processed every selected
     * note. It removes the progress dialog, requeries and updates the drop-down count.
     */
    final void onDeleteFinished() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissDeleteDialog();
        }

        if (getAdapter().getCursor() != null) {
            Logger.logDebug(6,
                    "requerying delete form list started");
            onRequestFinished();
            Logger.logDebug(6,
                    "requerying delete form list ended");
        }
        // Requires speakerController and mAdapter to be set.
        speakerController.setCount(mAdapter.getCount());
        restoreCheckedItems();
    }

    /**
     * On API 14 and later the action bar shows only the custom layout; older versions keep the
     * layout's title section.
     */
    private void setupCustomActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_compose_action);
        }
    }


    /**
     * With a card mounted, the full-storage notice appears only when hasFreeStorage is false. With
     * no card, the view is left unchanged.
     */
    private void updateFullMessage() {
        if (VnoteUtils.isSdCardMounted()) {
            if (VnoteUtils.hasFreeStorage()) {
                findViewById(R.id.fullMessage).setVisibility(View.GONE);
            } else {
                TextView fullMessage = (TextView) findViewById(R.id.fullMessage);
                fullMessage.setText(getResources().getString(R.string.sd_full_alert));
                fullMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateEmptyView() {
        if (VnoteUtils.isSdCardMounted()) {
            // The count comes from the adapter, or from counting directory mDirId when there is no
            // adapter.
            int messageCount = mAdapter != null ? mAdapter.getCount() : VnoteUtils.countVnotesInDir(this,
                    mDirId);

            if (speakerController != null) {
                speakerController.setCount(messageCount);
            }
            // The empty text and the storage hint section change only when sandboxEnabled is set;
            // otherwise only the drop-down count is updated.
            if (BuildFlags.sandboxEnabled) {
                if (messageCount == 0 && !VnoteUtils.isSdCardMounted()) {
                    emptyText.setText(R.string.no_sdcard_in_saved);
                } else {
                    emptyText.setText(R.string.no_messages_sdcard);
                }
                emptyText.setVisibility(messageCount == 0 ? View.VISIBLE : View.INVISIBLE);

                TextView messageText = (TextView) findViewById(R.id.sdCardMessage);
                messageText.setText(Html.fromHtml(getString(R.string.to_save_message_sdcard)));
                // The hint section shows only for an empty list: 0 notes shows both the empty text
                // and the hint, while 3 notes hides the text (INVISIBLE) and the section (GONE).
                messageSection.setVisibility(messageCount != 0 ? View.GONE : View.VISIBLE);
            }
        } else {
            // No card: the error text comes from VnoteUtils and the hint section is hidden,
            // whatever the sandbox flag.
            emptyText.setText(VnoteUtils.getSdCardErrorMessage());
            emptyText.setVisibility(View.VISIBLE);
            messageSection.setVisibility(View.GONE);
        }
    }
    
    /**
     * Works out what kind of sender the long-pressed row has, then adds items in order: play or
     * read, a reply item, delete, save contact, and move. onContextItemSelected matches the same
     * item ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        int cursorIndex = -1;
        String sender = null;

        int vnoteId, messageCount = 1;
        boolean isEmailAddr = false;
        boolean isPhoneNumber = false;
        boolean isContact = false;
        boolean isSingleFileType = false;
        boolean moveUnknownSender = false;
        boolean moveFailure = false;
        boolean isExternal = false;

        try {
            // If menuInfo has another type, the error is logged and the header stays unset, but
            // items are still added from the default flags.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            cursorIndex = info.position;
            vnoteId = (int) mAdapter.getItemId(cursorIndex);
            Cursor cursor = (Cursor) mAdapter.getItem(cursorIndex);
            String contactPerson = VnoteUtils.getSenderDisplay(cursor);
            sender = VnoteUtils.getSenderAddress(cursor);

            if (InputValidator.isValidEmail(sender) ) {
                isEmailAddr = true;
                if (VnoteManager.isVttExpiryNotice(sender)) {
                    isExternal = true;
                }
            }
            if (PhoneNumberUtils.isGlobalPhoneNumber(sender)) {
                isPhoneNumber = true;
            }
            if (VnoteUtils.lookupContact(sender, (int[]) null) != null) {
                isContact = true;
            }
            if (sender != null) {

                String selfNumber = VnoteManager.getInstance()
                        .getSendFailAddr();
                // Senders starting with unknown@, or with the send-failure address, get fixed
                // header titles and lose the email, save-contact and (for unknown@) call items.
                if (sender.startsWith("unknown@")) {
                    moveUnknownSender = true;
                } else if (sender.startsWith(selfNumber)) {
                    moveFailure = true;
                }
            }
            Vector<Integer> supportedTypes = VnoteUtils.getFileTypes(this, vnoteId, mDirId);
            // Read replaces Play only when the note has exactly one file type and that type is 1.
            isSingleFileType = (supportedTypes.size() == 1 && supportedTypes
                    .get(0).compareTo(Integer.valueOf(1)) == 0);

            if (isPhoneNumber) {
                // A leading +1 is removed before formatting, so only the digits after it are
                // formatted.
                if (sender.startsWith("+1")) {
                    sender = sender.substring(2);
                }
                sender = VnoteUtils.formatPhoneNumber(sender);

            }

            if (moveUnknownSender) {
                menu.setHeaderTitle(R.string.unknown_sender);
            } else if (moveFailure) {
                menu.setHeaderTitle(R.string.messageNotDelivered);
            } else {
                menu.setHeaderTitle(contactPerson);
            }

        } catch (ClassCastException e) {
            Logger.logError(6, "bad menuInfo"
                    + e, new Object[] {});
        }

        if (isSingleFileType) {
            menu.add(0, 11, 0, R.string.menu_read);
        } else {

            menu.add(0, 5, 0, R.string.menu_play);
        }

        // The email item needs an email sender that is not unknown, failed or external; the call
        // item needs a phone number that is not unknown.
        if (isEmailAddr && !moveUnknownSender && !moveFailure && !isExternal) {

            // messageCount gives each added item a rising order value starting at 1, after play or
            // read at order 0.
            menu.add(0, 10,
                    messageCount++,
                    String.format(getString(R.string.menu_send_email),
                            sender));
        } else if (isPhoneNumber && !moveUnknownSender) {
            menu.add(0, 6,
                		messageCount++,
                    (new StringBuilder(String.valueOf(getString(R.string.menu_call))))
                            .append(" ").append(sender).toString());
        }

        menu.add(0, 13, messageCount++,
                R.string.menu_permanent_delete);

        // Save contact is offered only for a sender with an email address or phone number that
        // matches no existing contact.
        if (!isContact && !moveUnknownSender && !moveFailure && !isExternal && (isEmailAddr || isPhoneNumber)) {
            menu.add(0, 9, messageCount++,
                    R.string.menu_save_contact);

        }
        menu.add(0, 20, messageCount++,
                R.string.menu_move_to_inbox);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean isSelected = true;

        // The superclass gets the first chance. The method returns false only for a bad menuInfo
        // or an item id not matched here.
        if (!super.onContextItemSelected(item)) {
            AdapterView.AdapterContextMenuInfo info;
            int cursorIndex = -1;

            try {
                info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Logger.logError(6, "bad menuInfo",
                        new Object[] {});
                return false;
            }
            cursorIndex = info.position;

            Cursor cursor;
            switch (item.getItemId()) {
                case 5:
                case 11:
                    // Item 5 passes true and item 11 passes false to playVnoteAt.
                    this.playVnoteAt(
                            cursorIndex,
                            item.getItemId() == 5 ? true
                                    : false);
                    break;
                case 6:

					cursor = (Cursor) (mAdapter.getItem(cursorIndex));
					String phoneNumber = VnoteUtils.getSenderAddress(cursor);
					VnoteUtils.launchVoiceCall(phoneNumber, this);
					break;

                case 10:

                    cursor = (Cursor) (mAdapter.getItem(cursorIndex));
                    VnoteUtils.sendEmail(VnoteUtils.getSenderAddress(cursor),
                            false, this);

                    break;
                case 13:

                    // Item 13 stops playback first; a null cursor counts as unlocked, which leads
                    // to dialog 12.
                    if (cursorIndex != -1) {
                        stopPlayback();
                        long vnoteId = mAdapter.getItemId(cursorIndex);
                        int success;
                        cursor = (Cursor) (mAdapter.getItem(cursorIndex));
                        if (cursor == null) {
                            success = 0;
                        } else {
                            // bit 0x10 of column 7 marks a locked message
                            success = (cursor.getInt(7) & 0x10L) > 0L ? 1 : 0;
                        }

                        selectedMessageId = (int) vnoteId;
                        if (success != 0) {
                            showDialog(8);
                        } else {
                            showDialog(12);
                        }
                    }
                    break;
                case 20:
                    // The same limit of 150 as the bulk move; otherwise the single move starts and
                    // accept handles its result as event 139.
                    if (VnoteUtils.countVnotesInDir(this, 3) >= 150) {
                        showDialog(24);
                        break;
                    }
                    stopPlayback();
                    int cvi = (int) mAdapter.getItemId(cursorIndex);
                    VnoteManager.getInstance().moveVnote(cvi, mDirId,
                            3);

                    break;

                case 9:
                    // The raw sender address is stored for the contact editor, not the formatted
                    // text shown in the menu.
                    lastPhoneNumber = VnoteUtils.getSenderAddress((Cursor) mAdapter.getItem(cursorIndex));
                    showDialog(26);

                    break;
                default:
                    isSelected = false;

            }

        }
        return isSelected;

    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    /**
     * Returns null when there is no adapter, as with no card.
     */
    public Cursor getListCursor() {

        if (mAdapter != null) {

            return getAdapter().getCursor();
        }

        return null;
    }
    
    /**
     * Closes the adapter's cursor and drops the adapter, requeries, sets the drop-down count to 0,
     * clears this directory's cache, and updates the empty view.
     */
    public void clearList() {
        if (mAdapter != null) {
            Cursor cursor = getAdapter().getCursor();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            setListAdapter(null);
            mAdapter = null;
        }
        onRequestFinished();
        
        if (speakerController != null) {
            speakerController.setCount(0);
        }

        VnoteManager.getVnoteCache(mDirId).clear();
        updateEmptyView();
    }

    /**
     * Central refresh after every change. It runs two queries: row ids into the cache using the
     * manager's current sort order, then the joined records into mCursor for the adapter's pages.
     * With no card mounted, nothing happens.
     */
    @Override
    protected void onRequestFinished() {

        if (VnoteUtils.isSdCardMounted()) {
            int count = 0;

            VnoteCache cache = VnoteManager.getVnoteCache(mDirId);
            Cursor cursor = getContentResolver().query(VnotesUris.VNOTES_EXTERNAL_URI, ID_PROJECTION,
                    buildSelection(), null, getSortOrder(VnoteManager.getInstance().getSortOrder()));
            if (cursor != null) {
                cursor.getCount();
                cache.loadIds(cursor);
                cursor.close();

                // The adapter is created here if onCreate could not create it, for example when a
                // card is mounted after the screen opened without one.
                if (mAdapter == null) {
                    mAdapter = new VnoteCursorAdapter(this,
                            R.layout.vnotes_inbox_list_item, cache, 5, false);
                    setListAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
            if (VnoteUtils.isSdCardMounted()) {
                // The list query above already read the current sort order; the record query below
                // takes the same value.
                int currentOrder = VnoteManager.getInstance().getSortOrder();
                if (currentOrder != sortOrder) {
                    sortOrder = currentOrder;
                }

                VnoteUtils.countVnotesInDir(this, mDirId);

                // The previous record cursor is closed before it is replaced, so only one stays
                // open.
                if (mCursor != null) {
                    if (!mCursor.isClosed()) {
                        mCursor.close();
                    }
                    mCursor = null;
                }
                // Selects the rows of directory mDirId joined with their records, leaving out
                // file_type 2 and deleted rows, in the current sort order.
                mCursor = getContentResolver().query(
                        VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI,
                        VNOTE_PROJECTION,
                        "dir_id=" + mDirId
                                + " AND _id=record_id AND file_type!=2 AND is_deleted=0", null,
                        getSortOrder(sortOrder));

                if (mCursor != null) {
                    // count stays 0 when the query returns null, and that 0 is what the drop-down
                    // shows.
                    count = mCursor.getCount();
                    getAdapter().setCursor(mCursor);
                    getAdapter().loadPageSize();
					getAdapter().requestReload();
                }

                // speakerController must already exist; onCreate creates it at its end.
                speakerController.setCount(count);

                updateEmptyView();
            }
             
            updateFullMessage();
            // Rebuilds the options menu so that onPrepareOptionsMenu sees the new count.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				invalidateOptionsMenu();

            }
        }
     
    }

    public void onBackPressed() {
        // A visible popup takes the first back press; the next one finishes the activity.
        if (notifier.isVisible()) {
            notifier.cancel();

        } else {
            finish();
        }


    }

    /**
     * Registered when shared lines are enabled, but it ignores every change, so lineType keeps the
     * value from onCreate or the restored state.
     */
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate and before onResume, so the restored ids are checked again by
        // restoreCheckedItems in onResume.
        lineType = savedInstanceState.getInt("line_type");

        checkedIds = savedInstanceState.getIntegerArrayList("checkedlist");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("line_type", lineType);
		// checkedIds is saved as it is, possibly null; the raw list must hold only Integer values.
		outState.putIntegerArrayList("checkedlist", checkedIds);


    }

    boolean requestPending = false;

    boolean active = false;

    /**
     * Notes moved successfully in the current chain. startMultiMove resets it and accept advances
     * it.
     */
    int movedCount = 0;

    /**
     * Raw list of Integer ids still to process. The chains pop from the front, and
     * restoreCheckedItems re-checks whatever remains.
     */
    ArrayList checkedIds = null;

    /**
     * Checked row count taken when a chain starts; the progress and cancel texts show counts out
     * of it.
     */
    int selectedCount = 0;
    /**
     * Stop flag for a running chain. Each chain clears it at the start and each step tests it;
     * this class only ever sets it to false.
     */
    boolean multiOperation = false;
    /**
     * Notes deleted in the current chain; startMultiDelete resets it and each what-31 step
     * advances it.
     */
    int processedCount = 0;


}
