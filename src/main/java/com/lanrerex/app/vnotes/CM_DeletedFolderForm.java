/*
 * Lists the notes held in folder 6 and lets the user restore them to folder 3 or delete them for
 * good, with a warning banner once folder 6 reaches 150 notes. onRequestFinished rebuilds both
 * list sources. It runs on resume, after restores and deletes, and when accept receives event 101
 * for folder 6 while the screen is started. Multi-item work runs through handler messages: what 1
 * restores pendingIds one id per message under progress dialog 6 and stops when cancelRequested is
 * set, while what 2 deletes every pending id in one pass. The fields selectedCount, restoredCount,
 * remainingCount and pendingIds carry state between the handler, onPrepareDialog and the dialog
 * listeners built in onCreateDialog.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class CM_DeletedFolderForm extends CM_VnoteLazyLoadForm implements View.OnCreateContextMenuListener,
        ActivityStateListener, MessageFilter {
    /**
     * Shows the retention text that refreshVisibleItems picks from the current delete mode.
     */
    private TextView headerText;
    ListView listView;
    private TextView emptyView;
    ProgressDialog progressDialog;
    /**
     * Number of selected notes still unrestored when a multi-restore ends early. It feeds the
     * message of dialog 8 and decides whether checkPendingItems re-checks rows.
     */
    private int remainingCount;
    /**
     * Passed to VnoteDialogManager for every dialog id this class does not build itself.
     */
    private DialogQueueManager dialogState;
    TextView statusText;
    Button actionButton;
    ActionMode actionMode;
    /**
     * Total for the current multi-item operation. It is set by startMultiRestore, by handler case
     * 2 and when dialogs 7, 9 and 11 are prepared.
     */
    int selectedCount = 0;
    /**
     * Notes restored so far in the current multi-restore. When it equals selectedCount, the
     * restore counts as fully done.
     */
    int restoredCount = 0;
    /**
     * Set by requestCancel and checked only when the next what-1 message arrives, so a restore
     * already in progress finishes first.
     */
    boolean cancelRequested = false;
    /**
     * Raw list of Integer note ids. Case 1 of handleMessage removes the head after each successful
     * restore, so the list always holds the ids that still need work, and checkPendingItems
     * re-checks those rows.
     */
    ArrayList pendingIds = null;
    /**
     * Popup from VnoteManager.getVttSettings that shows restore results. Back presses and
     * configuration changes close it, so it must be set before either can happen.
     */
    private BluetoothPopup restoreNotifier = null;
    /**
     * Row id chosen for a single permanent delete from the context menu. It is stored before
     * dialog 3 is shown.
     */
    int selectedItemId = 0;
    int restoreItemId = 0;
    /**
     * Cached sort order that both queries in onRequestFinished use. It is re-read from
     * VnoteManager on each refresh.
     */
    private int sortOrder = 0;

    public CM_DeletedFolderForm() {
    }

    /**
     * Shows the fullMessage banner once folder 6 holds 150 or more notes and hides it otherwise.
     * For example, 150 notes show the banner and 149 hide it.
     */
    private void updateFullMessage() {
        if (VnoteUtils.countVnotesInDir(this.getApplicationContext(), 6) >= 150) {
            TextView msg = (TextView) this.findViewById(R.id.fullMessage);
            msg.setText(this.getResources().getString(
                    R.string.delete_full_alert));
            msg.setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.fullMessage).setVisibility(View.GONE);
        }
    }

    /**
     * On API 14 and above, replaces the action bar content with custom_compose_action. onCreate
     * and onConfigurationChanged call it before onAdFailed, which reads that custom view back.
     */
    private void onAdLoaded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_compose_action);
        }
    }

    /**
     * Returns the view holding the title controls: the action bar's custom view on API 14 and
     * above, or the TitleSection layout on older versions. It is handed to the
     * FolderDropDownController.
     */
    private View onAdFailed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ActionBar actionBar = getActionBar();
            return actionBar.getCustomView();
        } else {
            return this.findViewById(R.id.TitleSection);
        }
    }

    /**
     * Maps delete modes 0 to 3 to their header texts. Any other value leaves the previous text in
     * place. It runs in onCreate and onResume so that a change in settings shows up.
     */
    private void refreshVisibleItems() {
        int deleteMode = VnoteManager.getInstance().getDeleteMode();
        if (deleteMode == 0) {
            headerText.setText(Html.fromHtml(getString(R.string.delete_folder_header_delete_thirty_days_message)));
        } else if (deleteMode == 1) {
            headerText.setText(Html.fromHtml(getString(R.string.delete_folder_header_delete_ten_days_message)));
        } else if (deleteMode == 2) {
            headerText.setText(Html.fromHtml(getString(R.string.delete_folder_header_delete_immediately_message)));
        } else if (deleteMode == 3) {
            headerText.setText(Html.fromHtml(getString(R.string.delete_folder_header_never_delete_message)));
        }
    }

    // Starts restoring the checked items one by one through the handler.
    static void startMultiRestore(CM_DeletedFolderForm form) {
        // Playback stops before any note changes folder.
        form.stopPlayback();
        form.cancelRequested = false;
        // Snapshots the checked ids. The checked count becomes the total for the progress text and
        // for the final comparison with restoredCount.
        form.pendingIds = form.getCheckedIds();
        form.selectedCount = form.getListView().getCheckedItemCount();
        form.restoredCount = 0;
        // Dialog 6 is built into progressDialog by onCreateDialog, and onPrepareDialog sets its
        // first message to item 1 of selectedCount.
        form.showDialog(6);
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = form.mAdapter.getCount() - 1;
        // The first step runs 250 ms after the progress dialog is requested. handleMessage queues
        // each later step 10 ms after the previous one.
        form.handler.sendMessageDelayed(message, 250L);
    }

    /**
     * Pushes the note count to speakerController, taking it from mAdapter or, when no adapter
     * exists yet, by counting mDirId's notes in storage. Nothing is pushed while the controller is
     * still null.
     */
    private void updateCount() {
        int vnote_count = 0;

        if (mAdapter != null) {
            vnote_count = mAdapter.getCount();
        } else {
            vnote_count = VnoteUtils.countVnotesInDir(this, mDirId);
        }

        if (speakerController != null) {
            speakerController.setCount(vnote_count);
        }
    }

    /**
     * Clears all checks, then re-checks every row whose id is still in pendingIds. With pendingIds
     * [12, 40] and row ids [40, 7, 12], positions 2 and 0 end up checked. A null list only clears
     * the checks. Rows are matched by id, not position, because the adapter has usually been
     * requeried since the ids were taken.
     */
    final void checkPendingItems() {
        getListView().clearChoices();
        if (pendingIds != null) {

            ListView lView = getListView();
            int pendingIdCount = pendingIds.size();
            int adapterItemCount = mAdapter.getCount();
            final List<Integer> checkPositions = new ArrayList<Integer>();
            for (int i = 0; i < pendingIdCount; i++) {
                for (int j = 0; j < adapterItemCount; j++) {
                    // The Integer id is unboxed and widened to long to compare with the adapter's
                    // long item id.
                    if (((Integer) pendingIds.get(i)).intValue() == mAdapter.getItemId(j)) {
                        checkPositions.add(j);
                    }
                }
            }
            int count = checkPositions.size();
            for (int i = 0; i < count; i++) {
                lView.setItemChecked(checkPositions.get(i), true);
            }
        }
    }

    /**
     * Restores one note from folder 6. The id goes to restoreVnotes as a string. Only when exactly
     * one note was restored does it show the result popup, check folder 3 for fullness and
     * requery; any other result changes nothing on screen.
     */
    final void restoreItem(int indexId) {
        stopPlayback();
        String selectedId = new String();
        selectedId += String.valueOf(indexId);
        int restored_count = VnoteUtils.restoreVnotes(
                this.getApplicationContext(), 6, selectedId);
        if (restored_count == 1) {
            String message = VnoteManager.formatQuantityCount(this,
                    R.plurals.dialog_message_restore_done, restored_count);
            String vnoteTitle = getString(R.string.toast_title_restore_to_inbox);
            restoreNotifier.setContent(vnoteTitle, message);
            restoreNotifier.showAtDefault();
            // After the restore, folder 3 holding 150 or more notes brings up dialog 138.
            if (VnoteUtils.countVnotesInDir(this.getApplicationContext(), 3) >= 150) {
                showDialog(138);
            }
            onRequestFinished();
        }
    }

    // Schedules the permanent deletion of the pending items through the handler.
    static void startPermanentDelete(CM_DeletedFolderForm form) {
        form.stopPlayback();
        form.cancelRequested = false;
        Message message = Message.obtain();
        message.what = 2;
        form.handler.sendMessageDelayed(message, 250L);
    }

    /**
     * Closes a showing progress dialog and requeries only when the lazy-load adapter already has a
     * cursor. It then refreshes the count and re-checks the pending rows. It reads both
     * speakerController and mAdapter, so both must exist.
     */
    final void refreshAfterRestore() {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
        }
        if (getAdapter().getCursor() != null) {
            onRequestFinished();
        }
        speakerController.setCount(mAdapter.getCount());
        checkPendingItems();
    }

    /**
     * Shows the popup only if at least one note was restored. Its plural text takes restoredCount.
     */
    final void showRestoreResult() {
        if (restoredCount > 0) {
            String message = VnoteManager.formatQuantityCount(
                    this.getApplicationContext(), R.plurals.dialog_message_restore_done, restoredCount);
            String title = getString(R.string.toast_title_restore_to_inbox);
            restoreNotifier.setContent(title, message);
            restoreNotifier.showAtDefault();
        }
    }

    /**
     * removeDialog drops the cached dialog, so the next showDialog(6) builds a new one. Clearing
     * the field makes the isShowing checks in handleMessage and onPause see no dialog.
     */
    void dismissProgressDialog() {
        if (progressDialog != null) {
            removeDialog(6);
            progressDialog = null;
        }
    }

    // The delete confirmation's cancel (CloseClickListener): the dialog goes, the selection stays.
    final void handleDialogClick() {
        removeDialog(11);
    }

    /**
     * Only raises the flag; the restore loop stops when its next message arrives. It always
     * returns true.
     */
    static boolean requestCancel(CM_DeletedFolderForm form) {
        form.cancelRequested = true;
        return true;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // Case 2 records the total before the list is cleared.
                selectedCount = pendingIds.size();
                // Every pending id is deleted from folder 6 inside this single message, with no
                // progress steps and no cancel check.
                for (int i = 0; i < pendingIds.size(); i++) {
                    VnoteUtils.deleteVnoteForDir(
                            this.getApplicationContext(),
                            (Integer) pendingIds.get(i), 6);
                }
                // Cleared so that a later checkPendingItems finds nothing to re-check.
                pendingIds.clear();
                if (mAdapter != null) {
                    onRequestFinished();
                }
                // Ends the selection action mode once the deletion is done.
                if (actionMode != null) {
                    actionMode.finish();
                }
                break;
            case 1:
                boolean isError = false;
                String selectedId = new String();
                // Cancel path: queued steps are dropped and the progress dialog closes. If some
                // notes remain, dialog 10 appears; otherwise the list refreshes and the result
                // shows.
                if (cancelRequested) {
                    if (handler != null && handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    dismissProgressDialog();
                    cancelRequested = false;
                    // For example, 2 of 5 restored when the cancel is seen leads to dialog 10,
                    // which is prepared with 2 of 5.
                    if (restoredCount < selectedCount) {
                        showDialog(10);
                    } else {
                        refreshAfterRestore();
                        showRestoreResult();
                    }
                } else {
                    // Each message restores only the head of pendingIds and queues the next
                    // message.
                    if (pendingIds.size() > 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            // Progress shows the item about to be restored. After 2 of 5 are done,
                            // it reads item 3 of 5.
                            String message = VnoteManager.formatQuantityString(
                                    this.getApplicationContext(),
                                    R.plurals.dialog_message_multi_restore,
                                    selectedCount, (restoredCount + 1), selectedCount);
                            progressDialog.setMessage(message);
                        }
                        int num = (Integer) pendingIds.get(0);
                        selectedId += String.valueOf(num);
                        int ret = VnoteUtils.restoreVnotes(
                                this.getApplicationContext(), 6, selectedId);
                        // A non-zero result counts as success: the head is removed, the counter
                        // rises and the next step is queued 10 ms later.
                        if (ret != 0) {
                            pendingIds.remove(0);
                            restoredCount++;
                            Logger.logDebug(6, "Restorecount " + restoredCount);
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessageDelayed(message, 10);
                        } else {
                            // A zero result ends the chain, because no further message is queued.
                            isError = true;
                            Logger.logDebug(6, "RestoreFailed in Deleted Form");
                        }
                    } else {
                        // An empty list is the normal end of a run. It also sets isError, so the
                        // finishing block below runs for both success and failure.
                        isError = true;
                    }
                    if (isError) {
                        removeDialog(6);
                        Logger.logDebug(6, "seleted items to restore " + selectedCount);
                        // Full success, such as 5 of 5. Folder 3 reaching 150 or more notes
                        // afterwards also brings up dialog 138.
                        if (restoredCount == selectedCount) {
                            remainingCount = 0;
                            showRestoreResult();
                            if (VnoteUtils
                                    .countVnotesInDir(
                                            this.getApplicationContext(),
                                            3) >= 150) {
                                showDialog(138);
                            }
                        } else {
                            // Partial result: 5 selected and 3 restored give remainingCount 2,
                            // which dialog 8 reports.
                            remainingCount = selectedCount - restoredCount;
                            showDialog(8);
                        }
                        // The requery runs before checkPendingItems, so positions are matched
                        // against the refreshed rows.
                        if (mAdapter != null) {
                            Logger.logDebug(6, "requerying restore form list started");
                            onRequestFinished();
                            Logger.logDebug(6, "requerying restore form list ended");
                        }
                        // After a partial restore, the rows that were not restored stay checked.
                        if (remainingCount != 0) {
                            checkPendingItems();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event 101 triggers a requery only when arg1 names folder 6. Returning false leaves the
     * event to other listeners.
     */
    @Override
    public final boolean accept(int event, long arg1, long arg2, Object obj) {
        switch (event) {
            case 101:
                Logger.logInfo(6, "REMOVED " + arg1 + " " + arg2);
                if (arg1 == 6L) {
                    onRequestFinished();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // Rebuilds the options menu so that onPrepareOptionsMenu matches the new
                        // list contents.
                        invalidateOptionsMenu();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Rebuilds both data sources for folder 6. The id cache feeds mAdapter, and mCursor feeds
     * the lazy-load adapter. The adapter is created once and only notified afterwards.
     */
    @Override
    protected final void onRequestFinished() {
        int vnoteCount = 0;
        // Loads only ids into the folder's cache. The cursor is closed right away because the
        // cache keeps the ids.
        VnoteCache vCache = VnoteManager.getVnoteCache(mDirId);
        Cursor icursor = getContentResolver().query(VnotesUris.VNOTES_URI,
                ID_PROJECTION, buildSelection(), null, getSortOrder(sortOrder));
        if (icursor != null) {
            vnoteCount = icursor.getCount();
            vCache.loadIds(icursor);
            icursor.close();
            // The first non-null query creates and attaches the adapter; later calls only notify
            // it.
            if (mAdapter == null) {
                mAdapter = new VnoteCursorAdapter(this,
                        R.layout.vnotes_inbox_list_item, vCache, 6, false);
                this.setListAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        int newOrder = VnoteManager.getInstance().getSortOrder();
        if (newOrder != sortOrder) {
            sortOrder = newOrder;
        }
        loadVnoteList(R.layout.vnotes_inbox_list_item, sortOrder, false);
        int vnote_count = VnoteUtils.countVnotesInDir(this, mDirId);
        // The previous join cursor is closed before it is replaced, so only the newest one stays
        // open.
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = null;
        }
        // Selects rows of this folder joined on _id=record_id, keeping only those whose file_type
        // and is_deleted are both not 2.
        mCursor = getContentResolver().query(
                VnotesUris.VNOTES_MIME_JOIN_URI, VNOTE_PROJECTION,
                "dir_id=" + mDirId + " AND _id=record_id AND file_type!=2 AND is_deleted!=2", null,
                getSortOrder(sortOrder));
        if (mCursor != null) {
            vnote_count = mCursor.getCount();
            // Gives the new cursor to the lazy-load adapter, recomputes its page size and asks it
            // to reload.
            getAdapter().setCursor(mCursor);
            getAdapter().loadPageSize();
            getAdapter().requestReload();
        } else {
            vnote_count = 0;
        }
        // setCount is called several times here. The count from mAdapter, set last, is the one
        // that stays. It is 0 if the id query returned null and no adapter exists yet.
        speakerController.setCount(vnote_count);
        updateCount();
        if (mAdapter != null) {
            vnoteCount = mAdapter.getCount();
        }
        vnote_count = vnoteCount;
        speakerController.setCount(vnote_count);
        // An empty folder hides the list and shows the empty-folder text.
        if (vnoteCount == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.deleted_folder_empty);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The banner and the menu are refreshed because the counts may have changed.
        updateFullMessage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed() {
        if (restoreNotifier.isVisible()) {
            restoreNotifier.cancel();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (restoreNotifier.isVisible()) {
            restoreNotifier.cancel();
        }
        onAdLoaded();
        if (speakerController != null) {
            speakerController.updateOrientation(newConfig.orientation);
            speakerController.init(this, onAdFailed(), 6);
            int vnoteCount = 0;
            if (mAdapter != null) {
                vnoteCount = mAdapter.getCount();
            } else {
                vnoteCount = VnoteUtils.countVnotesInDir(this,
                        6);
            }
            speakerController.setCount(vnoteCount);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (super.onContextItemSelected(item)) {
            return true;
        }
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Logger.logError(6, "bad menuInfo", new Object[0]);
            return false;
        }
        int position = menuInfo.position;
        switch (item.getItemId()) {
            case 1:
                if (position != AdapterView.INVALID_POSITION && mAdapter != null) {
                    // Folder 3 at 150 notes blocks the restore with dialog 139; at 149 the note is
                    // restored at once.
                    int inboxCount = VnoteUtils.countVnotesInDir(
                            this.getApplicationContext(), 3);
                    if (inboxCount >= 150) {
                        showDialog(139);
                    } else {
                        restoreItemId = (int) mAdapter.getItemId(position);
                        restoreItem(restoreItemId);
                    }
                }
                break;
            case 4:
                // Stores the row id in selectedItemId and then shows confirmation dialog 3.
                if (position != AdapterView.INVALID_POSITION && mAdapter != null) {
                    stopPlayback();
                    selectedItemId = (int) mAdapter.getItemId(position);
                    showDialog(3);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The sort order, folder id and theme are set before super.onCreate and before the layout
        // is inflated.
        sortOrder = VnoteManager.getInstance().getSortOrder();
        mDirId = 6;
        VnoteUtils.applyTheme(this);
        super.onCreate(icicle);
        setContentView(R.layout.deleted_folder_form);
        listView = getListView();
        listView.setFocusable(true);
        // On API 14 and above, the title section is hidden in favour of the action bar view,
        // margins are zeroed and long-press selection runs as a modal multi-choice action mode.
        // Older versions get the context menu from onCreateContextMenu instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((LinearLayout) this.findViewById(R.id.TitleSection)).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            mlp = (ViewGroup.MarginLayoutParams) ((LinearLayout) this.findViewById(R.id.MessageSection)).getLayoutParams();
            mlp.setMargins(0, 0, 0, 0);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            listView.setMultiChoiceModeListener(new DeletedFolderActionModeCallback(this));
        } else {
            listView.setOnCreateContextMenuListener(this);
        }
        emptyView = (TextView) this.findViewById(R.id.deletedFolderEmpty);
        headerText = (TextView) this.findViewById(R.id.deletedMessageOption);
        refreshVisibleItems();
        dialogState = new DialogQueueManager(this);
        // Initial list load. The full requery with counts and empty-view handling follows in
        // onResume.
        loadVnoteList(R.layout.vnotes_inbox_list_item, sortOrder, false);
        updateCount();
        listView.setOnScrollListener(this);
        listView.setFastScrollEnabled(false);
        listView.setOnTouchListener(this);
        speakerButton = (ImageButton) findViewById(R.id.speakerBtn);
        speakerButton.setOnClickListener(new ActionButtonClickListener(this));
        onAdLoaded();
        updateFullMessage();
        // The controller is built only when none exists yet.
        if (speakerController == null) {
            speakerController = new FolderDropDownController(CM_DeletedFolderForm.this, onAdFailed(), 6);
        }
        // Set last, but before any path that reads it, such as onBackPressed or restoreItem.
        restoreNotifier = VnoteManager.getVttSettings();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            // The adapter item at that position is a Cursor on the pressed row, which the sender
            // helpers read.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            String address = VnoteUtils.getSenderDisplay(cursor);
            String senderAddress = VnoteUtils.getSenderAddress(cursor);
            boolean notDelivered = false;
            boolean unknown = false;
            if (senderAddress != null) {
                String failedAddress = VnoteManager.getInstance().getSendFailAddr();
                if (senderAddress.startsWith("unknown@")) {
                    unknown = true;
                } else if (senderAddress.startsWith(failedAddress)) {
                    notDelivered = true;
                }
            }
            if (unknown) {
                menu.setHeaderTitle(R.string.unknown_sender);
            } else if (notDelivered) {
                menu.setHeaderTitle(R.string.messageNotDelivered);
            } else {
                menu.setHeaderTitle(address);
            }
            menu.add(0, 1, 0, R.string.menu_restore_to_inbox);
            menu.add(0, 4, 1, R.string.menu_permanent_delete);
        } catch (ClassCastException e) {
            Logger.logError(6, "bad menuInfo" + e, new Object[0]);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_empty_deleted_folder)
                        .setMessage(R.string.dialog_message_empty_deleted_folder)
                        .setPositiveButton(
                        R.string.dialog_button_empty_deleted_folder,
                        new DeletedFolderEmptyClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                return dialog;
            case 3:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                        R.string.dialog_title_permanently_delete_message)
                        .setMessage(
                        R.string.dialog_message_permanently_delete_message)
                        .setPositiveButton(
                        R.string.dialog_button_permanently_delete_message,
                        new DeletedFolderRestoreClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                return dialog;
            case 4:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_restore)
                        .setMessage(
                        R.string.dialog_message_restore_one_message)
                        .setPositiveButton(R.string.dialog_button_restore,
                        new DeletedFolderMoveClickListener(
                        this))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                return dialog;
            case 5:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage(
                        R.string.dialog_message_inbox_folder_full_restore_previously)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                return dialog;
            case 6:
                // Kept in the field so that handleMessage can update its message and onPause can
                // tell whether it is showing.
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.dialog_title_multi_restore));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnKeyListener(new DeletedFolderKeyListener(this));
                progressDialog.setOnKeyListener(new BackMenuKeyListener(this));
                return progressDialog;
            case 7:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_restore))
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_restore,
                        new RestoreClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                return dialog;
            case 8:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage("").setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                return dialog;
            case 9:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage("").setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                return dialog;
            case 10:
                // Shown after a multi-restore is cancelled with notes left. Its text comes from
                // onPrepareDialog case 10.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_cancel_restore))
                        .setMessage("").setPositiveButton(
                        R.string.dialog_button_restore,
                        new RestoreConfirmListener(this))
                        .setNegativeButton(
                        R.string.dialog_button_cancel_request,
                        new DeletedFolderDismissClickListener(this))
                        .setOnKeyListener(new DeletedFolderBackKeyListener(this))
                        .create();
                return dialog;
            case 11:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_delete))
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_delete, new DeletedFolderAccessClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, new CloseClickListener(this))
                        .create();
                return dialog;
            default:
                return VnoteDialogManager.getInstance().createDialog(this, id,
                        dialogState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.deleted_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        boolean shouldClose = this.isFinishing();
        super.onDestroy();
        if (shouldClose) {
            cancelSeekMessages();
            Cursor icursor = null;
            if (mAdapter != null) {
                icursor = getAdapter().getCursor();
                if (icursor != null && !icursor.isClosed()) {
                    icursor.close();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_select_multiple:
                // Checking row 0 in multi-choice modal mode starts the selection action mode.
                listView.setItemChecked(0, true);
                break;
            case R.id.menu_deleted_search:
                onSearchRequested();
                break;
            case R.id.menu_delete_settings:
                VnoteUtils.startSettings(this);
                break;
            case R.id.menu_delete_restore_to_inbox:
                int numInbox = VnoteUtils.countVnotesInDir(this, 3);
                // Folder 3 holding 150 or more notes shows dialog 5 instead of continuing.
                if (numInbox >= 150) {
                    showDialog(5);
                } else {
                    boolean toConversation = VnoteManager.sharedLinesEnabled;
                    VnoteUtils.startDeletedFolder(this);
                }
                break;
            case R.id.menu_item_deleted:
                showDialog(2);
                break;
            case R.id.menu_speaker_on:
            case R.id.menu_speaker_off:
                resumePlayback();
                break;
            case R.id.action_sendFeedback:
                VnoteUtils.openInboxDelete(this);
                break;
            case R.id.action_help:
                VnoteUtils.openWebHelp(this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelSeekMessages();
        if (progressDialog != null && progressDialog.isShowing()) {
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            removeDialog(6);
            progressDialog = null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        AlertDialog mdDialog;
        switch (id) {
            case 9:
                // The full-folder message for a restore is pluralised by the number of checked
                // rows.
                selectedCount = listView.getCheckedItemCount();
                mdDialog = (AlertDialog) dialog;
                int negButtonId = R.plurals.dialog_message_inbox_folder_full_to_restore;
                mdDialog.setMessage(VnoteManager.getQuantityString(this,
                        negButtonId, this.selectedCount));
                return;
            case 6:
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                // The first message reads 1 of selectedCount, and a touch outside does not close
                // the dialog.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(VnoteManager.formatQuantityString(
                        this.getApplicationContext(),
                        R.plurals.dialog_message_multi_restore,
                        selectedCount, 1, selectedCount));
                return;
            case 8:
                mdDialog = (AlertDialog) dialog;
                int messageId = R.plurals.dialog_message_inbox_folder_full_restore_incomplete;
                mdDialog.setMessage(VnoteManager.formatQuantityCount(this, messageId, remainingCount));
                return;
            case 7:
                // Resets restoredCount and takes the total from the checked rows at the moment the
                // dialog is shown.
                restoredCount = 0;
                selectedCount = listView.getCheckedItemCount();
                mdDialog = (AlertDialog) dialog;
                int dialogId = R.plurals.dialog_restore_inbox;
                mdDialog.setMessage(VnoteManager.getQuantityString(this,
                        dialogId, selectedCount));
                return;
            case 10:
                String messageString;
                mdDialog = (AlertDialog) dialog;
                // With 2 of 5 restored, the message reports 2 of 5; with none restored, it uses
                // the none text.
                if (restoredCount > 0) {
                    messageString = VnoteManager.formatQuantityString(
                            this.getApplicationContext(),
                            R.plurals.dialog_message_multi_restore_cancel,
                            selectedCount, restoredCount, selectedCount);
                } else {
                    messageString = getString(R.string.dialog_message_multi_restore_cancel_none);
                }
                mdDialog.setMessage(messageString);
                return;
            case 11:
                // Snapshots the checked ids into pendingIds, which handler case 2 deletes. The
                // title, message and positive button are pluralised by the count; with 3 selected,
                // all three use the plural form for 3.
                pendingIds = getCheckedIds();
                selectedCount = pendingIds.size();
                mdDialog = (AlertDialog) dialog;
                mdDialog.setTitle(VnoteManager.getQuantityString(this,
                        R.plurals.permanently_delete_dialog_title,
                        selectedCount));
                mdDialog.setMessage(VnoteManager
                        .getQuantityString(
                        this,
                        R.plurals.permanently_delete_message_from_deleted_folder,
                        selectedCount));
                mdDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(VnoteManager
                        .getQuantityString(this,
                        R.plurals.permanently_delete_dialog_button_text,
                        selectedCount));
                mdDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(R.string.dialog_button_cancel);
                return;
            default:
                VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
                return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before API 14, an empty list removes restore and search and disables the empty-folder
        // item.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mAdapter == null || mAdapter.isEmpty()) {
                menu.removeItem(R.id.menu_delete_restore_to_inbox);
                menu.findItem(R.id.menu_item_deleted).setEnabled(false);
                menu.removeItem(R.id.menu_deleted_search);
            }
        } else {
            // On API 14 and above, an empty list also removes multi-select.
            if (mAdapter == null || mAdapter.isEmpty()) {
                menu.removeItem(R.id.menu_delete_restore_to_inbox);
                menu.removeItem(R.id.menu_item_deleted);
                menu.removeItem(R.id.menu_deleted_search);
                menu.removeItem(R.id.menu_select_multiple);
            }
            // Without playback, both speaker items go. During playback, exactly one of the pair
            // remains, chosen by the speakerphone state, and the folder actions are hidden.
            if (!mIsPlaying || mPlayer == null) {
                menu.removeItem(R.id.menu_speaker_on);
                menu.removeItem(R.id.menu_speaker_off);
            } else {
                if (!mPlayer.isSpeakerphoneOn()) {
                    menu.removeItem(R.id.menu_speaker_on);
                } else {
                    menu.removeItem(R.id.menu_speaker_off);
                }
                menu.removeItem(R.id.menu_deleted_search);
                menu.removeItem(R.id.menu_item_deleted);
                menu.removeItem(R.id.menu_delete_restore_to_inbox);
                menu.removeItem(R.id.menu_select_multiple);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Registers this screen with VnoteManager under code 12, requeries, refreshes the header
        // and menu, then re-checks any ids left pending.
        super.onResume();
        VnoteManager.getInstance().setActivity(this,
                12);
        onRequestFinished();
        refreshVisibleItems();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            invalidateOptionsMenu();
        }
        checkPendingItems();
    }

    @Override
    public boolean onSearchRequested() {
        // Search is refused for an empty list; with no adapter yet, it still proceeds. Folder 6 is
        // set as the mailbox first.
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            return false;
        }
        VnoteManager.getInstance().setMailbox(
                6);
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeListener in onStop, so accept receives events only while the screen is
        // started.
        VnoteManager.addListener((MessageFilter) this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        VnoteManager.removeListener((MessageFilter) this);
        // The lazy-load adapter is asked to reload when the screen stops.
        if (mAdapter != null) {
            getAdapter().requestReload();
        }
    }
}
