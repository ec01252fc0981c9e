/*
 * Shows the notes of one directory as a multi-select list and moves the checked ones one at a time
 * with VnoteManager.copyInboxToSaved, with a progress dialog and result dialogs. The selection is
 * kept as note IDs in checkedIds; it is rebuilt from list positions on clicks and reapplied to
 * rows after each cursor reload. A move runs as a chain of handler messages with what 1: startMove
 * posts the first, and each successful copy removes the head ID and posts the next, until the list
 * is empty, a copy fails or moveRequested stops it. Between onStart and onStop the activity is
 * registered as a MessageFilter, so directory change events reload the list.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.VnoteSnapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the move screen; it is also the click, item and cancel listener for its own views
 * and dialogs, and the event filter registered with VnoteManager.
 */
public class CM_VnoteInboxMoveForm extends CM_VnoteLazyLoadForm implements 
DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener,
AdapterView.OnItemSelectedListener, MessageFilter
{
    /**
     * Set in onCreate and cleared in onDestroy only when the activity is finishing; onAdLoaded
     * hands it out.
     */
    private static CM_VnoteInboxMoveForm instance = null;
    /**
     * Directory whose notes are listed, read from extras or saved state and 3 when none are given;
     * it is mirrored into mDirId. Moving and the moved toast only happen for 3, and suspend or
     * resume of sending only for 1.
     */
    private int vnoteDir;
    /**
     * Only saved and restored with the instance state.
     */
    private boolean useFilter;
    ListView listView;
    private Button moveButton;
    private Button cancelButton;
    /**
     * Assigned when onCreateDialog builds the progress dialog and set to null again by
     * closeDialogs.
     */
    ProgressDialog progressDialog;
    /**
     * Number of IDs snapshotted when a move starts; it is the denominator of the progress and
     * cancel messages.
     */
    int totalSelected = 0;
    /**
     * Copies that succeeded in the current move; totalSelected minus this gives the notes still
     * left.
     */
    int moveCount = 0;
    /**
     * When true, the next step message stops the move instead of copying another note.
     */
    boolean moveRequested = false;
    private int sortOrder = 0;
    private BluetoothPopup slidePanel = null;
    private DialogQueueManager dialogHelper;
    private ImageButton composeButton;
    private CheckBox selectAllBox;
    /**
     * Number of notes left unmoved, shown by the limit dialogs in onPrepareDialog.
     */
    private int blockedCount;
    /**
     * Record IDs of the checked rows, not list positions. During a move, IDs are removed from the
     * front as each copy succeeds.
     */
    ArrayList<Integer> checkedIds = null;
    /**
     * Row whose name text was switched to marquee, so it can be put back to ellipsis when the
     * selection moves on.
     */
    private ListItemHolder lastHighlighted;
    
    /**
     * The move button is enabled only while at least one ID is held; null counts as none.
     */
    private void updateMoveButton() 
    {       
        if (checkedIds != null && checkedIds.size() > 0) 
        {
            moveButton.setEnabled(true);
        } 
        else 
        {
            moveButton.setEnabled(false);
        }
    }
    
    /**
     * Replaces the adapter's cursor with a fresh query for the current sort order. The old cursor
     * is closed before the reference is dropped so it is not leaked. The count passed to the
     * header controller comes from the new cursor, or is 0 when the query returns null.
     */
    private void reloadCursor()
    {
        sortOrder = VnoteManager.getInstance().getSortOrder();
        loadVnoteList(R.layout.vnotes_inbox_list_item_checked, sortOrder, true);              
        int count = VnoteUtils.countVnotesInDir(this, mDirId);        
        if(mCursor != null)
        {
            if(!mCursor.isClosed())
                mCursor.close();
            mCursor = null;
        }
        // The query joins the mime table and keeps rows of this directory that are not deleted and
        // whose file_type is not 2.
        mCursor = getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_URI, VNOTE_PROJECTION,
                        "dir_id=" + mDirId + " AND _id=record_id AND file_type!=2 AND is_deleted=0",
                        null, getSortOrder(sortOrder));
        if(mCursor != null)
        {   
            count = mCursor.getCount();
            getAdapter().setCursor(mCursor);
            getAdapter().loadPageSize();
            getAdapter().requestReload();
        }
        else
        {
            count = 0;
        }
        speakerController.setCount(count);
    }
    
    /**
     * Ends a move stopped by the user after every note was copied: it closes the progress dialog,
     * reloads when the adapter has a cursor, updates the header count and reapplies the remaining
     * selection to the new rows.
     */
    final void finishMove()
    {
        if(progressDialog != null && progressDialog.isShowing())
            closeDialogs();
        if (getAdapter().getCursor() != null)
            onRequestFinished();
        speakerController.setCount(mAdapter.getCount());
        restoreCheckedItems();
        updateMoveButton();        
    }
    
    /**
     * Shown only for directory 3 and after at least one copy. For example, moveCount 3 selects the
     * plural text for 3.
     */
    final void showMovedToSdToast()
    {
        if (vnoteDir == 3 && moveCount > 0)
        {
            String body = VnoteManager.formatQuantityCount(getApplicationContext(), R.plurals.toast_message_moved_to_sd_card, moveCount);            
            slidePanel.setContent
            (
                getString(R.string.toast_title_moved_to_sd_card), 
                body
            );
            // The panel is placed above the bottom button bar by passing that bar's measured
            // height as the offset.
            View v = findViewById(R.id.bottomButtonSection);
            int offset = v.getHeight();
            slidePanel.showAt(offset);
        }
    }
    
    /**
     * Acts only while a step message is queued. In that case it drops the message and closes the
     * progress dialog, so a running move stops at pause or destroy.
     */
    private void cancelPendingUpdate()
    {
        if(handler != null && handler.hasMessages(1))
        {
            handler.removeMessages(1);
            closeDialogs();
        }
    }
    
    /**
     * removeDialog discards the managed dialog, so the next showDialog calls onCreateDialog again
     * and builds a new progress dialog.
     */
    final void closeDialogs()
    {
        if(progressDialog != null)
        {
            removeDialog(DIALOG_MOVE_TO_SDCARD);
            progressDialog = null;
        }
    }
    
    /**
     * Returns the live activity, or null before onCreate or after a finishing destroy.
     */
    public static CM_VnoteInboxMoveForm onAdLoaded()
    {
        return instance;
    }
    
    /**
     * Swaps the compose button for the select-all checkbox when the list has rows. The click
     * listener is attached only on the switch to visible. The box is ticked only when the number
     * of held IDs equals the row count, for example 5 of 5, and not for 4 of 5.
     */
    private void refreshVisibleItems()
    {
        int count = mAdapter.getCount();
        if(count > 0)
        {
            if(selectAllBox.getVisibility() != View.VISIBLE)
            {
                selectAllBox.setVisibility(View.VISIBLE);
                composeButton.setVisibility(View.GONE);
                selectAllBox.setOnClickListener(this);
            }
            if(checkedIds != null && checkedIds.size() == count)
            {
                selectAllBox.setChecked(true);
            }
            else
            {
                selectAllBox.setChecked(false);
            }
        }
        else
        {
            // With an empty list the checkbox is hidden and detached, and the compose button comes
            // back.
            selectAllBox.setVisibility(View.GONE);
            selectAllBox.setOnClickListener(null);
            composeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Clears every row choice, then checks each row whose adapter item ID matches a held ID.
     * Matching is by ID, so a selection survives reordering or a reload. IDs with no matching row
     * check nothing but stay in the list.
     */
    private void restoreCheckedItems()
    {
        ListView lv = getListView();
        
        lv.clearChoices();
        
        if(checkedIds != null)
        {
            lv = getListView();
            
            int idCount = checkedIds.size();
            int adapterCount = mAdapter.getCount();
            List<Integer> pos = new ArrayList<Integer>();
            for(int i=0; i<idCount; i++)
            {
                for(int k=0; k<adapterCount; k++)
                {
                    // The Integer is unboxed and widened to long, so the comparison is numeric.
                    if(checkedIds.get(i) == mAdapter.getItemId(k))
                    {
                        pos.add(k);
                    }
                }
            }
            
            int posCount = pos.size();
            for(int i=0; i<posCount; i++)
            {
                lv.setItemChecked(pos.get(i), true);
            }
        }
        
        // The select-all box and move button are refreshed last, so they reflect the rows that
        // were actually re-checked.
        refreshVisibleItems();
        updateMoveButton();
    }
    
    private int countChecked()
    {        
        // A null list counts as zero.
        return checkedIds != null ? checkedIds.size() : 0;
    }
    
    /**
     * Snapshots the checked IDs and their count and resets the progress counter. The first step is
     * delayed 250 ms, after the progress dialog has been requested.
     */
    final void startMove()
    {
        moveRequested = false;
        checkedIds = getCheckedIds();
        totalSelected = countChecked();
        moveCount = 0;
        
        showDialog(DIALOG_MOVE_TO_SDCARD);
        
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessageDelayed(msg, 250);
    }
    
    /**
     * Checks every row, then rebuilds the ID list from the list view, so the IDs match what is
     * shown.
     */
    private void selectAll()
    {
        for(int i=0; i<mAdapter.getCount(); i++)
        {
            getListView().setItemChecked(i, true);
        }
        checkedIds = getCheckedIds();
        updateMoveButton();
    }
    
    /**
     * Leaves an empty list rather than null, so refreshVisibleItems unticks the select-all box and
     * the move button disables.
     */
    private void clearSelection()
    {        
        for(int i=0; i<mAdapter.getCount(); i++)
        {
            getListView().setItemChecked(i, false);
        }
        checkedIds = new ArrayList<Integer>();
        refreshVisibleItems();
        updateMoveButton();
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        // Each message with what 1 is one step of the move. checkedIds must already be non-null,
        // as startMove sets it before the first post.
        switch(msg.what)
        {
            case 1:
            {
                IntHolder moveError = new IntHolder();
                IntHolder requestHandle = new IntHolder();
                boolean done = false;
                
                // A stop request wins over copying. Queued steps are dropped and the progress
                // dialog closes. With notes left, for example 2 of 5 moved, the cancel dialog
                // offers to go on; if all were moved, the screen is finished as a normal end.
                if(moveRequested && checkedIds.size() > 0)
                {
                    if(handler != null && handler.hasMessages(1))
                        handler.removeMessages(1);
                    closeDialogs();
                    
                    moveRequested = false;
                    
                    if(moveCount < totalSelected)
                        showDialog(DIALOG_CANCEL_MOVE);
                    else
                    {
                        finishMove();
                        showMovedToSdToast();                        
                    }
                    break; 
                }
                else if(checkedIds.size() > 0)
                {
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        // The progress counts the note about to be copied, so with 2 of 5 done it
                        // shows 3 of 5.
                        String message = VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move, totalSelected, moveCount+1, totalSelected);
                        progressDialog.setMessage(message);
                    }
                    
                    VnoteManager dbInstance = VnoteManager.getInstance();
                    
                    // The head of the list is always the next note to copy, and it is removed only
                    // after a successful copy.
                    int id = checkedIds.get(0);                        
                    dbInstance.copyInboxToSaved(id, moveError);
                    if(moveError.value == 0)
                    {
                        checkedIds.remove(0);
                        moveCount++;
                        Message message = Message.obtain();
                        message.what = 1;
                        // The next step is queued 10 ms later, and the list is reloaded so the
                        // copied note's row refreshes.
                        handler.sendMessageDelayed(message, 10);
                        onRequestFinished();
                    }
                    else
                    {
                        // Aliasing the error holder makes requestHandle.value non-zero only on
                        // this failure path. When the list simply ran empty it stays 0.
                        requestHandle = moveError;
                        done = true;
                    }
                }
                else
                {
                    // An empty list means every note was copied, so the move ends as a success.
                    done = true;
                }
                if(done)
                {
                    closeDialogs();
                    if(requestHandle.value != 0)
                    {
                        if(moveError.value == 11)
                        {
                            // For error codes 11, 12 and 18 the notes left unmoved are counted for
                            // the dialog. For example, 5 selected and a failure on the third gives
                            // 5 - 2 = 3. Any other code shows dialog 129.
                            blockedCount = totalSelected - moveCount;
                            showDialog(DIALOG_FAILED_SAVED_COUNT_LIMIT);
                        }
                        else if(moveError.value == 12)
                        {
                            blockedCount = totalSelected - moveCount;
                            showDialog(DIALOG_FAILED_SAVED_LIMIT);
                        }
                        else if(moveError.value == 18)
                        {
                            blockedCount = totalSelected - moveCount;
                            showDialog(210);
                        }
                        else
                        {
                            showDialog(129);
                        }
                    }
    
                    else
                    {
                        // On success the toast is shown first. Only when every selected note was
                        // moved are the space checks made, subscription space before free storage.
                        // The selection is then cleared.
                        showMovedToSdToast();
                        if(moveCount == totalSelected)
                        {
                            if(!VnoteUtils.hasSubscriptionSpace())
                            {
                                showDialog(143);
                            }
                            else if(!VnoteUtils.hasFreeStorage())
                            {
                                showDialog(127);
                            }
                        }
                        
                        clearSelection();
                    }

                    // The list is reloaded once more on both the success and failure paths.
                    onRequestFinished();
                }
                break;
            }
        }
    }
    
    /**
     * IDs passed to showDialog. IDs not listed here, apart from 8, are built by VnoteDialogManager
     * in onCreateDialog.
     */
    static final int DIALOG_MOVE_TO_SDCARD = 1;
    static final int DIALOG_MOVE_TO_SAVED = 2;
    static final int DIALOG_FAILED_SAVED_COUNT_LIMIT = 7;
    static final int DIALOG_FAILED_SAVED_LIMIT = 6;
    static final int DIALOG_CANCEL_MOVE = 5;
    static final int DIALOG_ERROR_INTERNAL = 146;
    /**
     * Event callback while registered: events 111 and 120 reload the list when they name this
     * directory, and 120 also needs a non-null payload. Event 100 with a payload additionally
     * reapplies the selection. The method always returns false.
     */
    @Override
    public final boolean accept(int ev, long p1, long p2, Object obj)
    {
        switch(ev)
        {
            case 111:
            {
                Logger.logInfo(6, "CHANGED " + p1 + " " + p2);
                if(p1 == mDirId)
                {
                    onRequestFinished();
                }
                break;
            }
            case 120:
            {
                if(p1 == mDirId)
                {
                    if(obj != null && (VnoteSnapshot)obj != null)
                    {
                        onRequestFinished();
                    }
                }
                break;
            }
            case 100:
            {
                if(p1 == mDirId && obj != null)
                {
                    onRequestFinished();
                    restoreCheckedItems();

                }
                break;
            }
        }
        return false;
    }

    /**
     * Closes the screen.
     */
    public final void onAdFailed()
    {
        finish();
    }
    
    /**
     * Reloads the cursor, refreshes the bound rows and then updates the select-all box for the new
     * row count.
     */
    @Override
    protected final void onRequestFinished()
    {
        reloadCursor();
        
        if(mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
        
        refreshVisibleItems();
    }
    
    /**
     * The fade transition is set first. A visible slide panel takes the back press, so a second
     * press is needed to leave.
     */
    @Override
    public void onBackPressed()
    {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        if(slidePanel.isVisible())
            slidePanel.cancel();
        else
            finish();
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        Logger.logDebug(6, "dialog got canceled");
        handler.removeMessages(1);
        onRequestFinished();
    }

    @Override
    public void onClick(View v)
    {
        String inboxIds;
        SparseBooleanArray checked;
        
        // The move button walks the checked positions of the list view.
        if(v == moveButton)
        {
            inboxIds = "";
               
            checked = getListView().getCheckedItemPositions();
            
            for(int i=0; i<mAdapter.getCount(); i++)
            {
                if(checked.get(i))
                {
                    inboxIds += String.valueOf((int)mAdapter.getItemId(i)) + ",";
                }
            }
            if(inboxIds.endsWith(","))
            {
                inboxIds.subSequence(0, inboxIds.length()-1).toString();
            }
            
            // Moving is offered only for directory 3. Subscription space is checked before free
            // storage. Since nothing has moved yet, every checked note counts as blocked.
            if( vnoteDir == 3)
            {
                if(!VnoteUtils.hasSubscriptionSpace())
                {
                    blockedCount = countChecked();
                    showDialog(8);
                }
                else if(!VnoteUtils.hasFreeStorage())
                {
                    blockedCount = countChecked();
                    showDialog(DIALOG_FAILED_SAVED_LIMIT);
                }
                else
                {
                    startMove();
                }
            }            
        }
        else if (v == cancelButton)
        {
            onBackPressed();
        }
        else if(v == selectAllBox)
        {
            // The select-all box has already toggled when this runs, so its new state decides
            // between selecting and clearing.
            if(selectAllBox.isChecked())
            {
                selectAll();
            }
            else
            {
                clearSelection();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Any visible slide panel is dismissed and the header controller gets the new orientation.
        if(slidePanel.isVisible())
            slidePanel.cancel();
        if(speakerController != null)
        {
            speakerController.updateOrientation(newConfig.orientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {       
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        sortOrder = VnoteManager.getInstance().getSortOrder();
        VnoteUtils.applyTheme(this);
        
        super.onCreate(savedInstanceState);

        instance = this;

        dialogHelper = new DialogQueueManager(this);
        
        setContentView(R.layout.vnotes_move_form);        
        
        slidePanel = VnoteManager.getVttSettings();

        // Saved state is preferred over the launch extras, so a recreated screen keeps its
        // directory and move counters.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        
        if (extras != null)
        {
            vnoteDir = extras.getInt("vnotedir");
            useFilter = extras.getBoolean("usefilter");
            moveCount = extras.getInt("movecount");
            totalSelected = extras.getInt("totalselected");
        }
        else
        {
            Logger.logInfo(6, "Could not get extras bundle");
            vnoteDir = 3;
        }
        
        mDirId = vnoteDir;
        
        listView = getListView();
        listView.setFocusable(true);
        // Multiple choice mode lets the list view track checked positions, and getCheckedIds is
        // built from those.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(this);

        moveButton = (Button) findViewById(R.id.moveButton);
        moveButton.setOnClickListener(this);
        moveButton.setText(R.string.btn_move_to_sd);
        
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        cancelButton.setText(R.string.btn_cancel);
        
        // Selection carried across a configuration change by onRetainNonConfigurationInstance; it
        // is null on a fresh start.
        checkedIds = (ArrayList<Integer>) getLastNonConfigurationInstance();       

        Cursor cursor = null;
        VnoteCache cache = VnoteManager.getVnoteCache(vnoteDir);
      
        // Only IDs are queried here to fill the directory's cache, and that cursor is closed at
        // once. If the query returns null no adapter is set, and onResume creates it.
        cursor = getContentResolver().query(VnotesUris.VNOTES_URI, ID_PROJECTION,
                            buildSelection(),
                                null, getSortOrder(sortOrder));                
        if(cursor != null)
        {
            cache.loadIds(cursor);
            cursor.close();
            mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, cache, vnoteDir, true);
            setListAdapter(mAdapter);   
        }   
        listView.setOnScrollListener(this);
        listView.setFastScrollEnabled(false);
        
        updateMoveButton();
        
        View headerSection = findViewById(R.id.TitleSection);
        
        speakerController = new FolderDropDownController
        (
           this,            
           headerSection,
           vnoteDir
        );
        
        selectAllBox = (CheckBox) findViewById(R.id.toggleSelection);
        composeButton = (ImageButton) findViewById(R.id.ComposeSection);
        refreshVisibleItems();        
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Messages are left empty here because onPrepareDialog fills them on every show.
        Dialog dialog = null;
               
        switch(id)
        {
            case DIALOG_MOVE_TO_SAVED:
            {
                    dialog = new AlertDialog.Builder(this)
                         .setTitle(getString(R.string.dialog_title_move_to_sd))
                         .setMessage("")
                         .setPositiveButton(R.string.dialog_button_move, new MoveFormOkListener(this))
                         .setNegativeButton(R.string.dialog_button_cancel, null)
                         .create();
                break;
            }
            // Indeterminate progress dialog for the move; the field is kept so handleMessage can
            // update its text.
            case DIALOG_MOVE_TO_SDCARD:
            {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(R.string.dialog_title_move_to_inbox_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnKeyListener(new MoveFormNoOpKeyListener(this));
                progressDialog.setOnKeyListener(new InboxMoveKeyListener(this));
                dialog = (Dialog) progressDialog;
                break;
            }
            case DIALOG_FAILED_SAVED_COUNT_LIMIT:
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_saved_at_count_limit)
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_FAILED_SAVED_LIMIT:
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_saved_at_limit)
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // Offers to go on moving or to stop, with a back-key listener of its own.
            case DIALOG_CANCEL_MOVE:
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_cancel_move))
                        .setMessage("")
                        .setPositiveButton(R.string.dialog_button_move, new MoveFormProgressListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel_request, new MoveFormCloseListener(this))
                        .setOnKeyListener(new MoveFormBackKeyListener(this))
                        .create();
                break;
            }
            // Dialog 8 has a fixed message, unlike the limit dialogs filled from blockedCount.
            case 8:
            {
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_saved_at_count_limit)
                        .setMessage(R.string.dialog_message_saved_at_count_limit_previously_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // No dialog is built for this ID, so null is returned.
            case DIALOG_ERROR_INTERNAL:
                break;
            default:
            {
                dialog = VnoteDialogManager.getInstance().createDialog(this, id, dialogHelper);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        // isFinishing is read before super.onDestroy.
        boolean finish = isFinishing();
        super.onDestroy();
        
        // Any queued step is dropped so no step runs after destroy.
        cancelPendingUpdate();
        cancelSeekMessages();
        
        // The cursor is closed and the static instance cleared only on a real finish.
        if(finish)
        {
            if(mAdapter != null)
            {
                Cursor cur = getAdapter().getCursor();
                if(cur != null)
                {
                    if(!cur.isClosed())
                        cur.close();
                }
            }
            instance = null;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // The list view has already toggled the row, so the IDs are rebuilt from its checked
        // positions.
        checkedIds = getCheckedIds();
        
        updateMoveButton();
        refreshVisibleItems();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {        
        // The previous highlighted row goes back to ellipsis first, so at most one row scrolls.
        if(lastHighlighted != null)
        {
            lastHighlighted.nameText.setEllipsize(TextUtils.TruncateAt.END);
            lastHighlighted = null;
        }
        
        // The row's tag must be a ListItemHolder. The name stays ellipsized when the summary is
        // visible and the name has text; otherwise it uses marquee.
        ListItemHolder currHighlight = (ListItemHolder) view.getTag();
        
        if(currHighlight.summaryText.isShown() && !TextUtils.isEmpty(currHighlight.nameText.getText()))
        {
            currHighlight.nameText.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
            currHighlight.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        lastHighlighted = currHighlight;
            
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Only refreshes the buttons; checkedIds is rebuilt in onItemClick.
        updateMoveButton();
        refreshVisibleItems();
    }

    @Override
    public void onNothingSelected(AdapterView parent)
    {
        if(lastHighlighted != null)
        {
            lastHighlighted.nameText.setEllipsize(TextUtils.TruncateAt.END);
            lastHighlighted = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Defers to the base class menu handling.
        boolean ret = super.onOptionsItemSelected(item);
        
        return ret;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Queued steps are dropped on every pause, so a move does not go on in the background.
        cancelPendingUpdate();
        cancelSeekMessages();
        if(isFinishing())
        {
            // When finishing in directory 1, sending is resumed for every listed note, undoing the
            // suspend done in onResume.
            if(vnoteDir == 1 && mAdapter != null)
            {
                int count = mAdapter.getCount();
                IntHolder err = new IntHolder();
                for(int i=0; i<count; i++)
                {
                    int id = (int)mAdapter.getItemId(i);
                    VnotesService.getInstance().resumeSend(id, vnoteDir);
                    if(err.value != 0)
                    {
                        Logger.logError(6, "VnoteResumeSend " + id + "failed with error:" + err.value);
                    }
                }
            }
        }
        else
        {
            // When only paused, the manager's activity registration is cleared.
            VnoteManager.getInstance().setActivity((Activity) null, 0);
        }
        
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        // Every dialog is first handed to the queue helper, then its message is set from the
        // current counters.
        dialogHelper.attachDialog(id, dialog);        
        switch(id)
        {
            case DIALOG_MOVE_TO_SAVED:
            {
                totalSelected = countChecked();
                AlertDialog alert = (AlertDialog)dialog;
                String message = VnoteManager.getQuantityString(this, R.plurals.dialog_message_move, totalSelected);
                alert.setMessage(message);
                break; 
            }
            case DIALOG_MOVE_TO_SDCARD:
            {
                // A fresh progress dialog always starts at 1 of totalSelected.
                String msg = VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move, totalSelected, 1, totalSelected);
                ((ProgressDialog)dialog).setMessage(msg);
                VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
                break;
            }
            case DIALOG_FAILED_SAVED_COUNT_LIMIT:
            {
                String message = VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_saved_folder_count_full_to_move, blockedCount);
                ((AlertDialog)dialog).setMessage(message);
                break;
            }
            case DIALOG_FAILED_SAVED_LIMIT:
            {
                String message = VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_saved_folder_full_to_move, blockedCount);
                ((AlertDialog)dialog).setMessage(message);
                break;
            }
            case DIALOG_CANCEL_MOVE:
            {
                // With some notes moved it shows how many of the total, for example 2 of 5. With
                // none moved it uses a separate fixed text.
                String message = moveCount > 0 ? VnoteManager.formatQuantityString(getApplicationContext(), R.plurals.dialog_message_multi_move_cancel, totalSelected, moveCount, totalSelected) : getString(R.string.dialog_message_multi_move_cancel_none);
                ((AlertDialog)dialog).setMessage(message);
                break;
            }
            default:
            {
                VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate, so these values, including the saved ID list, replace those set
        // there; onResume then reapplies the list to rows.
        vnoteDir = savedInstanceState.getInt("vnotedir");
        useFilter = savedInstanceState.getBoolean("usefilter");
        moveCount = savedInstanceState.getInt("movecount");
        totalSelected = savedInstanceState.getInt("totalselected");
        mDirId = vnoteDir;
        checkedIds = savedInstanceState.getIntegerArrayList("checkedlist");
    }

    @Override
    protected void onResume()
    {        
        super.onResume();
        // Registers this screen with the manager under code 14 while it is in the foreground.
        VnoteManager.getInstance().setActivity(this, 14);        

        Logger.logInfo(6, "populating list");        
        // The cursor is reloaded before the adapter check. The adapter is built here only if
        // onCreate could not build it.
        reloadCursor();
        
        if(mAdapter == null)
        {            
            mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked,
                VnoteManager.getVnoteCache(vnoteDir), vnoteDir, true);
            setListAdapter(mAdapter);
        }        
        else
        {
            getAdapter().setCursor(mCursor);
        }
        
        refreshVisibleItems();
        // Reapplies the held IDs to the fresh rows.
        restoreCheckedItems();
        
        // For directory 1, sending is suspended for each listed note while this screen is active.
        if(vnoteDir == 1 && mAdapter != null)
        {           
            IntHolder err = new IntHolder();
            int count = mAdapter.getCount();
            for(int i=0; i<count; i++)
            {
                int id = (int)mAdapter.getItemId(i);
                VnotesService.getInstance().broadcastSuspendSend(id, vnoteDir);
                if(err.value != 0)
                {
                    Logger.logError(6, "VnoteSuspendSend " + id + "failed with error:" + err.value);
                }
            }
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Returns the IDs rebuilt from the list view, so the next instance receives them through
        // getLastNonConfigurationInstance in onCreate.
        if(checkedIds == null)
            checkedIds = new ArrayList<Integer>();
        
        checkedIds = getCheckedIds();
        
        return checkedIds;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // These keys match those read in onCreate and onRestoreInstanceState.
        outState.putInt("vnotedir", vnoteDir);
        outState.putBoolean("usefilter", useFilter);
        outState.putInt("movecount", moveCount);
        outState.putInt("totalselected", totalSelected);
        outState.putIntegerArrayList("checkedlist", checkedIds);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered only while visible, so accept gets no events between onStop and the next
        // onStart.
        VnoteManager.addListener(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Unregisters the listener added in onStart.
        VnoteManager.removeListener(this);
    }
}
