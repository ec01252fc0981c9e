package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;

import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.app.VnotesServiceManager;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.VnoteSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lets the user select vnotes of a folder and delete them.
 **/
public class CM_VnoteDeleteForm extends CM_VnoteLazyLoadForm implements DialogInterface.OnCancelListener, View.OnClickListener, 
                                                                                  AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, MessageFilter 
{
  private DialogQueue                formHelper;
  private int                        pendingDeleteCount;

  /** Handler message and dialog id of the delete progress */
  private static final int           DELETE_PROGRESS       = 1;
  /** Handler message that asks for confirmation of the delete */
  private static final int           UPDATE_UI             = 2;
  private static final int           MESSAGE_DLVR_INTERVAL = 1500;

  private static final int           CONFIRM_DELETE                    = 2;
  private static final int           CONFIRM_DELETE_LOCKED             = 3;
  private static final int           CONFIRM_DELETE_UNHEARD            = 4;
  private static final int           CONFIRM_DELETE_LOCKED_AND_UNHEARD = 5;
  private static final int           PROVISION_NOT_DELETABLE           = 6;
  private static final int           CONFIRM_DELETE_OUTBOX             = 7;
  private static final int           LOCKED_AND_UNHEARD_MESSAGE        = 8;
  private static final int           DELETED_BOX_FULL                  = 9;
  private static final int           DELETE_FAILED_BOX_FULL            = 10;
  static final int                   EMPTY_DELETED_FOLDER              = 11;
  static final int                   EMPTY_DELETED_FOLDER_ONLY         = 12;
  private static final int           PERMANENTLY_DELETE                = 13;
  private static final int           LOW_STORAGE_NOTICE                = 136;

  /** Folder ids */
  private static final int           OUTBOX                = 1;
  private static final int           INBOX                 = 3;
  private static final int           DELETED_FOLDER        = 6;

  /** Delete mode in which vnotes are removed permanently */
  private static final int           PERMANENT_DELETE_MODE = 2;

  private boolean                    useFilter;
  private Button                     deleteButton;
  private Button                     cancelButton;
  private CheckBox      toggleSelection;
  private View        composeButton;
  private int                        deletedCount          = 0;

  private int                        vnoteDir;

  /** Number of vnotes from which on the deleted folder counts as full */
  private static final int           DELETED_FOLDER_FULL_COUNT = 50;

  private ListItemHolder             lastSelectedHolder;
  int                                provisionMessageId    = -1;
  ArrayList                          checkedIds            = null;
  private int                        sortOrder             = 0;

  private BluetoothPopup             statusNotifier        = null;

  /**
   * Delete given selected Vnote IDs.
   * 
   * @param deleteMode
   *          The current delete mode.
   * @param selectedIds
   *          The list of selected Vnote IDs.
   */
  void deleteSelected(final int deleteMode, final List selectedIds)
  {
    Context ctx = getApplicationContext();

    deletedCount = VnoteUtils.deleteVnotes(ctx, vnoteDir, selectedIds);

    if (deletedCount > 0)
    {
      // refresh my unheard state
      VnoteUtils.refreshLineState();
    }
    removeDialog(DELETE_PROGRESS);

    // prompt exception dialogs for the inbox, result toast message for other dirs
    int numDeletedWant = countSelected();
    if (vnoteDir == INBOX)
    {
      // Only in the inbox does a short count mean the deleted folder ran full; other folders just
      // get the result message.
      if (numDeletedWant == deletedCount)
      {
        showRestoredToast(deleteMode, numDeletedWant);

        // Check for low storage
        if (VnoteUtils.countVnotesInDir(getApplicationContext(), DELETED_FOLDER) >= DELETED_FOLDER_FULL_COUNT)
        {
          // The low storage notice is only useful when vnotes move to the deleted folder, not when
          // they are removed permanently.
          if (VnoteManager.getInstance().getDeleteMode() != PERMANENT_DELETE_MODE)
          {
            showDialog(LOW_STORAGE_NOTICE);
          }
        }
      }
      else
      {
        // The shortfall, for example 5 wanted and 3 deleted gives 2, is shown by onPrepareDialog
        // in the DELETE_FAILED_BOX_FULL message.
        pendingDeleteCount = numDeletedWant - deletedCount;
        showDialog(DELETE_FAILED_BOX_FULL);
      }
    }
    else if ( vnoteDir == OUTBOX )
    {
      String msg = String.format(VnoteManager.getQuantityString(this.getApplicationContext(), R.plurals.dialog_message_delete_done, numDeletedWant), Integer.valueOf(numDeletedWant));
      this.statusNotifier.setContent(getString(R.string.app_name), msg);
      this.statusNotifier.showAtDefault();
    }
    else
    {
      showRestoredToast(deleteMode, numDeletedWant);
    }

    onRequestFinished();
    // unselect messages if all are successfully deleted; otherwise keep the un-deletable ones
    // selected
    if (deletedCount == numDeletedWant)
    {
      clearSelection();
    }
    else
    {
      restoreCheckedItems();
    }
  }
  
  /**
   * Posts a message that asks for confirmation of the delete.
   */
  final void postConfirmDelete()
  {
    Message message = Message.obtain();
    message.what = UPDATE_UI;
    // arg1 is set here but handleMessage does not read it.
    message.arg1 = mAdapter.getCount() - 1;

    handler.sendMessage(message);
  }

  private void reloadCursor()
  {
    int newSortOrder = VnoteManager.getInstance().getSortOrder();

    if (newSortOrder != sortOrder)
    {
      sortOrder = newSortOrder;
    }

    loadVnoteList(R.layout.vnotes_inbox_list_item_checked, sortOrder, true);

    // The return value is not used here.
    VnoteUtils.countVnotesInDir(this, mDirId);

    if (mCursor != null)
    {
      if (!mCursor.isClosed())
      {
        mCursor.close();
      }

      mCursor = null;
    }

    // Only vnotes in this folder that are not marked deleted and have a file_type other than 2 are
    // listed; the old cursor is closed first so it is not leaked.
    mCursor = getContentResolver().query(ProviderUris.VNOTES_MIME_JOIN_URI, VNOTE_PROJECTION,
        "dir_id=" + mDirId + " AND _id=record_id AND file_type!=2 AND is_deleted=0", null, getSortOrder(sortOrder));

    int currentItems = 0;

    if (mCursor != null)
    {
      currentItems = mCursor.getCount();
      getAdapter().setCursor(mCursor);
      getAdapter().loadPageSize();
      getAdapter().requestReload();
    }

    speakerController.setCount(currentItems);
  }

  /**
   * Helper method to show the restored friendly message.
   * @param deleteMode the current delete mode
   * @param deletedWant number of vnotes supposed to be deleted
   */
  private void showRestoredToast(final int deleteMode, final int deletedWant)
  {
    final boolean permanentDelete = (deleteMode == PERMANENT_DELETE_MODE);
    if (!permanentDelete)
    {
      String msg = VnoteManager.formatQuantityCount(VnoteManager.getAppContext(),
          R.plurals.toast_message_canbe_restored_to_inbox, deletedWant);
      statusNotifier.setContent(getString(R.string.toast_title_moved_to_deleted_folder), msg);
      statusNotifier.showAtDefault();
    }
  }

  /**
   * This method re-checks the Select All checkbox, if everything is checked
   * in the table.
   */
  private void updateSelectAllCheckbox()
  {
    int cnt = mAdapter.getCount();

    // An empty list shows the compose button in place of the Select All checkbox.
    if (cnt > 0)
    {
      toggleSelection.setVisibility(android.view.View.VISIBLE);
      composeButton.setVisibility(android.view.View.GONE);
      toggleSelection.setOnClickListener(this);

      ListView lv = getListView();
      SparseBooleanArray checkedItems = lv.getCheckedItemPositions();

      // A single unchecked row, the provision message included, leaves Select All unchecked.
      for (int i = 0; i < cnt; i++)
      {
        if (checkedItems.get(i) == false)
        {
          toggleSelection.setChecked(false);
          return;
        }
      }

      toggleSelection.setChecked(true);
    }
    else
    {
      toggleSelection.setVisibility(View.GONE);
      toggleSelection.setOnClickListener(null);
      composeButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reselect all items stored in <code>checkedIds</code>.
   */
  private void restoreCheckedItems()
  {
    // Old choices are cleared first because positions can point to other rows after the list was
    // rebuilt.
    getListView().clearChoices();

    if (checkedIds != null)
    {
      ListView list = getListView();
      int checkedIdSize = checkedIds.size();
      int numOfAdapter = mAdapter.getCount();
      List positionList = new ArrayList();

      // Ids are matched against every adapter row; ids whose vnote is gone are skipped.
      for (int i = 0; i < checkedIdSize; i++)
      {
        for (int j = 0; j < numOfAdapter; j++)
        {
          // Ids are compared as int against the long item id, so they must fit into the int range.
          int checkedIdsValue = (Integer)checkedIds.get(i);
          long listAdapterItemId = mAdapter.getItemId(j);

          if (checkedIdsValue == listAdapterItemId)
          {
            positionList.add(j);
          }
        }
      }

      int positionListSize = positionList.size();

      for (int i = 0; i < positionListSize; i++)
      {
        Integer position = (Integer)positionList.get(i);
        list.setItemChecked(position, true);
      }

      // refresh the delete button state
      updateDeleteButton();
      updateSelectAllCheckbox();
    }
  }

  private int countSelected()
  {
    int res = 0;
    ListView list = getListView();
    SparseBooleanArray checkedItems = list.getCheckedItemPositions();
    int resCurrent = mAdapter.getCount();

    for (int i = 0; i < resCurrent; i++)
    {
      // The provision message never counts as selected, even when its row is checked.
      if (checkedItems.get(i) && (int)mAdapter.getItemId(i) != provisionMessageId)
      {
        res++;
      }
    }

    // When checkedIds is set, its size replaces the count from the list, so the result is the
    // number of ids stored at the last click or delete start rather than the current check state.
    if (checkedIds != null)
    {
      res = checkedIds.size();
    }

    return res;
  }

  /**
   * Shows the progress dialog and starts the delete after a short delay.
   */
  final void startDeleteTimer()
  {
    Message message = Message.obtain();
    message.what = DELETE_PROGRESS;
    message.arg1 = mAdapter.getCount() - 1;

    // The delete runs through the handler after MESSAGE_DLVR_INTERVAL (1500 ms), so the progress
    // dialog shown below is on screen while it runs. cancelPendingMessages drops the message if
    // the form pauses first.
    handler.sendMessageDelayed(message, MESSAGE_DLVR_INTERVAL);

    showDialog(DELETE_PROGRESS);
  }

  /**
   * Unselects all items and refreshes the delete button and the Select All checkbox.
   */
  final void clearSelection()
  {
    for (int i = 0; i < mAdapter.getCount(); i++)
    {
      getListView().setItemChecked(i, false);
    }

    // refresh the delete button state
    updateDeleteButton();
    updateSelectAllCheckbox();
  }

  /**
   * This method checks if at least one Vnote is selected and enables
   * or disables the delete button based on that.
   */
  private void updateDeleteButton()
  {
    ListView list = getListView();
    SparseBooleanArray checkedItems = list.getCheckedItemPositions();

    for (int i = 0; i < list.getCount(); i++)
    {
      if (checkedItems.get(i))
      {
        deleteButton.setEnabled(true);
        return;
      }
    }

    deleteButton.setEnabled(false);
  }

  /**
   * Asks for confirmation or starts the delete, depending on the folder.
   */
  void confirmDelete()
  {
    boolean containsLockedItems = false;
    if (vnoteDir == INBOX)
    {
      // Loop over checked items and see if your user has selected a locked item
      ListView list = getListView();
      SparseBooleanArray checkedItems = list.getCheckedItemPositions();
      for (int i = 0; i < mAdapter.getCount(); i++)
      {
        if (checkedItems.get(i))
        {
          Cursor cr = (Cursor)mAdapter.getItem(i);
          if (cr != null)
          {
            // Column 7 of the adapter cursor holds the status bits.
            long itemStatus = (long)cr.getInt(7);
            // status bit 0x10 marks a locked vnote
            if ((itemStatus & 0x10L) > 0)
            {
              containsLockedItems = true;
              break;
            }
          }
        }
      }

      if (containsLockedItems)
      {
        showDialog(CONFIRM_DELETE_LOCKED);
        return;
      }
      // Inbox items that are not locked are deleted without a confirmation dialog.
      startDeleteTimer();
    }
    else if (vnoteDir == OUTBOX)
    {
      showDialog(CONFIRM_DELETE_OUTBOX);
    }
    else
    {
      showDialog(CONFIRM_DELETE);
    }
  }

  /**
   * Suspends the sending for messages in outbox.
   */
  private void suspendSends()
  {
    if (mAdapter != null)
    {
      IntRef result = new IntRef();
      int maxLen = mAdapter.getCount();

      for (int i = 0; i < maxLen; i++)
      {
        int vnoteId = (int)mAdapter.getItemId(i);

        VnotesServiceManager.getInstance().suspendSend(vnoteId, vnoteDir);

        // result is never passed to the service, so its value stays at its initial value.
        if (0 != result.value)
        {
          DebugLog.logError(6, "VnoteSuspendSend " + vnoteId + "failed with error:" + result.value);
        }
      }
    }
  }

  /**
   * Removes any pending messages in the queue.
   */
  private void cancelPendingMessages()
  {
    // Removing a pending DELETE_PROGRESS also closes its dialog, so the progress dialog is not
    // left open without a delete to follow.
    if (handler != null)
    {
      if (handler.hasMessages(DELETE_PROGRESS))
      {
        handler.removeMessages(DELETE_PROGRESS);
        removeDialog(DELETE_PROGRESS);
      }

      if (handler.hasMessages(UPDATE_UI))
      {
        handler.removeMessages(UPDATE_UI);
      }
    }
  }

  @Override
  public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    // message to start deleting
      case DELETE_PROGRESS:
        ListView list = getListView();
        SparseBooleanArray checkedItems = list.getCheckedItemPositions();
        List selectedMembers = new Vector();
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
          if (checkedItems.get(i))
          {
          	int selectedVnoteId=(int)mAdapter.getItemId(i);
          	if (selectedVnoteId != provisionMessageId)
      		{
              selectedMembers.add(new Integer(selectedVnoteId));
      		}
          }
        }

        // delete operation will/might proceed asynchronously, store selections in local array to
        // make sure that handling is done correctly
        checkedIds = getCheckedIds();

        // With nothing deletable selected, for example only the provision message, the progress
        // dialog shown by startDeleteTimer is closed and no delete runs.
        if (selectedMembers.isEmpty())
        {
          removeDialog(DELETE_PROGRESS);
          break;
        }

        this.deleteSelected(VnoteManager.getInstance().getDeleteMode(), selectedMembers);
        break;

      // message to ask for confirmation of the delete
      case UPDATE_UI:
        confirmDelete();
        break;

      default:
        break;
    }
  }

  @Override
  public final boolean accept(int status, long vnoteId, long param, Object content)
  {
    switch (status)
    {
      case 100:
        // Each status only refreshes when the event is for the folder shown here; status 100 also
        // restores the checked ids, as a refresh clears the positions.
        if (vnoteId == mDirId)
        {
          if (content != null)
          {
            onRequestFinished();
            restoreCheckedItems();
          }
        }
        break;
      case 111:

          DebugLog.logInfo(6, "CHANGED " + vnoteId + " " + param);
          if(vnoteId == mDirId)
          {
              onRequestFinished();
          }
        break;
      case 120:
        if (vnoteId == mDirId && content != null)
        {
          VnoteSnapshot newFolder = (VnoteSnapshot)content;
          if (newFolder != null)
          {
            onRequestFinished();
          }
        }
        break;
      default:
    }

    // The event is never consumed, so other listeners still get it.
    return false;
  }

  @Override
  protected final void onRequestFinished()
  {    
    VnoteCache vc = VnoteManager.getVnoteCache(vnoteDir);

    // Folder 5 is read through the external uri, all others through the normal one.
    Cursor cr = getContentResolver().query(
          vnoteDir == 5 
          ? ProviderUris.VNOTES_EXTERNAL_URI : ProviderUris.VNOTES_URI,
          ID_PROJECTION, buildSelection(), null, getSortOrder(sortOrder));

    if (cr != null)
    {
      // The cache gets the ids before the adapter is created or notified, so the adapter sees the
      // new rows.
      vc.loadIds(cr);
      cr.close();

      if (mAdapter == null)
      {
        mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, vc, vnoteDir, true);
        setListAdapter(mAdapter);
      }
      else
      {
        mAdapter.notifyDataSetChanged();
      }
    }

    // reloadCursor runs even when the cache query returned null.
    reloadCursor();
    updateSelectAllCheckbox();
  }

  /**
   * Handles back button press. If there is an expanded toast it
   * hides the toast first.
   */
  @Override
  public void onBackPressed()
  {
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    // A showing toast is closed first; the form only finishes on a second press.
    if (statusNotifier.isVisible())
    {
      statusNotifier.cancel();
      return;
    }
    else
    {
      finish();
    }
  }

  /**
   * This method the implementation of that method defined in
   * the DialogInterface.OnCancelListener interface.
   */
  public void onCancel(DialogInterface dialog)
  {
    DebugLog.logDebug(6, "dialog got canceled");
    // Drops a pending delete or confirmation, so cancelling a dialog never starts a delete
    // afterwards.
    handler.removeMessages(DELETE_PROGRESS);
    handler.removeMessages(UPDATE_UI);
    onRequestFinished();
  }

  /**
   * This method is overloaded method defined in
   * View.OnClickListener interface, which handles the clicks
   * performed on the Delete and Cancel buttons.
   */
  public void onClick(View view)
  {
    if (view == deleteButton)
    {
      // low storage check for deleted mail box
      if (VnoteUtils.countVnotesInDir(this, DELETED_FOLDER) >= DELETED_FOLDER_FULL_COUNT && vnoteDir == INBOX)
      {
        showDialog(DELETED_BOX_FULL);
      }
      else
      {
        // Permanent mode always asks first, in every folder.
        if (VnoteManager.getInstance().getDeleteMode() == PERMANENT_DELETE_MODE)
        {
          showDialog(PERMANENTLY_DELETE);
        }
        else
        {
          confirmDelete();
        }
      }
    }
    else if (view == cancelButton)
    {
      onBackPressed();
    }
    else if (view == toggleSelection)
    {
      if (toggleSelection.isChecked())
      {
        // The provision message cannot be deleted, so it stays unchecked and the user is told so
        for (int i = 0; i < mAdapter.getCount(); i++)
        {
          int vnoteId = (int)mAdapter.getItemId(i);
          if (vnoteId == provisionMessageId)
          {
            getListView().setItemChecked(i, false);
            showDialog(PROVISION_NOT_DELETABLE);
          }
          else
          {
            getListView().setItemChecked(i, true);
          }
        }
  
        // refresh the delete button
        updateDeleteButton();
        updateSelectAllCheckbox();
      }
      else
      {
        clearSelection();
      }
      checkedIds = getCheckedIds();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);
    if (speakerController != null)
    {
      speakerController.updateOrientation(config.orientation);
    }
  }

  /**
   * This method is the implementation of the abstract method in
   * the superclass, which prepares this activity. It also
   * restores the checked items retained across orientation changes
   * by calling getLastNonConfigurationInstance.
   */
  @Override
  protected void onCreate(Bundle icicle)
  {
    // The sort order is read before super.onCreate, which may use it to build the list.
    sortOrder = VnoteManager.getInstance().getSortOrder();

    super.onCreate(icicle);

    setContentView(R.layout.vnotes_delete_form);

    statusNotifier = VnoteManager.getVttSettings();

    // A saved state takes precedence over the intent extras.
    Bundle extras = icicle;

    if (extras == null)
    {
      extras = getIntent().getExtras();
    }

    if (extras != null)
    {
      vnoteDir = extras.getInt("vnotedir");
      useFilter = extras.getBoolean("usefilter");
    }
    else
    {
      DebugLog.logInfo(6, "Could not get extras bundle");
      // Without extras the form falls back to the inbox.
      vnoteDir = INBOX;
    }

    // mDirId is kept equal to vnoteDir; reloadCursor and accept filter on mDirId.
    mDirId = vnoteDir;

    ListView list = getListView();
    list.setFocusable(true);
    list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    list.setOnItemSelectedListener(this);
    list.setOnItemClickListener(this);
    list.setOnScrollListener(this);
    list.setFastScrollEnabled(false);
    deleteButton = (Button)findViewById(R.id.deleteButton);
    deleteButton.setOnClickListener(this);
    cancelButton = (Button)findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(this);

    // List of return types to be integer Try getting all selected items
    Object saved = getLastNonConfigurationInstance();

    // The ids kept across a configuration change are used by onResume to check the rows again.
    checkedIds = (ArrayList)saved;
    // The list is still empty here, so the delete button starts out disabled.
    updateDeleteButton();
    View titleSection = findViewById(R.id.TitleSection);
    speakerController = new FolderDropDownController(this, titleSection, vnoteDir);

    toggleSelection = (CheckBox)findViewById(R.id.toggleSelection);
    composeButton = findViewById(R.id.ComposeSection);
    
    //initialize dialog queue
    formHelper = new DialogQueue(this);
    
    // The outbox has no message counts, folder drop down or compose, so they are hidden.
    if(vnoteDir == OUTBOX)
    {
      findViewById(R.id.newMessages).setVisibility(View.GONE);
      findViewById(R.id.endnewMessages).setVisibility(View.GONE);
      findViewById(R.id.ofMessages).setVisibility(View.GONE);
      findViewById(R.id.numMessages).setVisibility(View.GONE);
      findViewById(R.id.endMessages).setVisibility(View.GONE);
      findViewById(R.id.dropDownImage).setVisibility(View.GONE);
      findViewById(R.id.ComposeSection).setVisibility(View.GONE);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog.Builder decision;
    AlertDialog dialog = null;

    switch (id)
    {
      case DELETE_PROGRESS:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setTitle(getString(R.string.dialog_title_multi_delete));
        progress.setIndeterminate(true);
        progress.setOnKeyListener(new DeleteKeyBlockListener(this));
        break;

      case CONFIRM_DELETE:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("").setPositiveButton(R.string.dialog_button_delete, new DeleteRetryListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      case CONFIRM_DELETE_LOCKED:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("").setPositiveButton(R.string.dialog_button_delete, new DeleteCloseListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      case CONFIRM_DELETE_UNHEARD:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("").setPositiveButton(R.string.dialog_button_delete, new VnoteDeleteActionListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      case CONFIRM_DELETE_LOCKED_AND_UNHEARD:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("").setPositiveButton(R.string.dialog_button_delete, new DeleteConfirmListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      // the provision message cannot be deleted
      case PROVISION_NOT_DELETABLE:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_attention)).setMessage(getString(R.string.dialog_dont_delete_provision_body))
            .setPositiveButton(R.string.dialog_button_ok, new VnoteDeleteNoopListener(this));
        dialog = decision.create();
        break;

      case CONFIRM_DELETE_OUTBOX:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("")
            .setPositiveButton(R.string.dialog_button_delete, new VnoteDeleteConfirmListener(this)).setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      case LOCKED_AND_UNHEARD_MESSAGE:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(getString(R.string.dialog_title_delete)).setMessage("").setPositiveButton(R.string.dialog_button_delete, new DeleteDismissListener(this))
            .setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      // the deleted folder is full
      case DELETED_BOX_FULL:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(R.string.dialog_title_deleted_folder_full).setMessage("")
            .setPositiveButton(R.string.dialog_button_empty_deleted, new VnoteDeleteErrorListener(this)).setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      // delete failed because the deleted folder is full
      case DELETE_FAILED_BOX_FULL:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(R.string.dialog_title_deleted_folder_full).setMessage("")
            .setPositiveButton(R.string.dialog_button_empty_deleted, new DeleteShowDialogListener(this)).setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;

      case EMPTY_DELETED_FOLDER:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(R.string.dialog_title_empty_deleted_folder).setMessage(R.string.dialog_message_empty_deleted_folder)
            .setPositiveButton(R.string.dialog_button_empty_deleted_folder, new DeleteWithCleanupListener(this)).setNegativeButton(R.string.dialog_button_cancel, new DeleteActionListener(this));
        dialog = decision.create();
        break;

      case EMPTY_DELETED_FOLDER_ONLY:
        decision = new AlertDialog.Builder(this);
        decision.setTitle(R.string.dialog_title_empty_deleted_folder).setMessage(R.string.dialog_message_empty_deleted_folder)
            .setPositiveButton(R.string.dialog_button_empty_deleted_folder, new VnoteDeleteFinishListener(this)).setNegativeButton(R.string.dialog_button_cancel, null);
        dialog = decision.create();
        break;
        
        case PERMANENTLY_DELETE:
          decision = new AlertDialog.Builder(this);
          decision.setTitle(R.string.dialog_title_permanently_delete_message).setMessage("").setPositiveButton(R.string.dialog_button_permanently_delete_message, new DeleteSelectedListener(this)).setNegativeButton(getString(R.string.dialog_button_cancel), null);
          dialog = decision.create();
          break;
          
      default:
          // Any id not handled here is built by SubscriptionDialogs, with formHelper as its queue.
          dialog = SubscriptionDialogs.getInstance().createDialog(this, id, formHelper);
          break;
    }

    return dialog;
  }

  /**
   * This method is overridden from the Activity class, and called
   * to perform any final cleanup.
   */
  @Override
  protected void onDestroy()
  {
    // isFinishing is read before super.onDestroy runs.
    boolean finishing = isFinishing();
    super.onDestroy();

    cancelPendingMessages();
    cancelSeekMessages();
    // The adapter cursor is only closed when the form finishes.
    if (finishing && null != mAdapter)
    {
      Cursor cursor = getAdapter().getCursor();
      if (null != cursor && !cursor.isClosed())
      {
        cursor.close();
      }      
    }
  }

  /**
   * Stores the checked ids and refreshes the delete button and the Select All checkbox.
   */
  public void onItemClick(AdapterView parent, View v, int position, long id)
  {
    checkedIds = getCheckedIds();

    updateDeleteButton();
    updateSelectAllCheckbox();
  }

  /**
   * Scrolls the name of the selected item.
   */
  public void onItemSelected(AdapterView parent, View v, int position, long id)
  {
    switch (vnoteDir)
    {
    // ellipsize only works for name, so we must restart on the name
      case INBOX:
        if (lastSelectedHolder != null)
        {
          lastSelectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
          lastSelectedHolder = null;
        }

        // The tag must hold a ListItemHolder, or the cast fails.
        ListItemHolder vih = ((ListItemHolder)v.getTag());

        // if summary shown and name text not empty ellipsize name again
        if (vih.summaryText.isShown() && !TextUtils.isEmpty(vih.nameText.getText()))
        {
          vih.nameText.setEllipsize(TextUtils.TruncateAt.END);
        }
        else
        {
          vih.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }

        lastSelectedHolder = vih;
        break;

      default:
    }
  }

  /**
   * This method is overloaded from the ListActivity class. It
   * handles the clicks on the individual elements of the list.
   */
  @Override
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    // The provision message cannot be checked; its click is undone and the user is told so.
    if ((int)id == this.provisionMessageId)
    {
      list.setItemChecked(position, false);
      this.showDialog(PROVISION_NOT_DELETABLE);
    }

    // refresh the delete button state
    updateDeleteButton();
    updateSelectAllCheckbox();
  }

  /**
   * Stops the scrolling of the last selected item.
   * 
   * @param parent
   *          The AdapterView for this Activity.
   */
  public void onNothingSelected(AdapterView parent)
  {
    if (lastSelectedHolder != null)
    {
      lastSelectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
      lastSelectedHolder = null;
    }
  }

  // nothing to do here
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

  /**
   * This method is overridden from the Activity class
   * implementation, which handles activities pause state.
   */
  @Override
  protected void onPause()
  {
    super.onPause();

    // remove timeout message if it is still there
    cancelPendingMessages();

    cancelSeekMessages();

    // if we're pausing vs finishing/exiting
    if (!isFinishing())
    {
      // we set the activity context to null here as we're not sure
      // we'll return
      VnoteManager.getInstance().setActivity((Activity)null, 0);
    }
    else // isFinishing() == true
    {
      // resume sending of the outbox messages
      if (vnoteDir == OUTBOX && mAdapter != null)
      {
        int maxLen = mAdapter.getCount();
        IntRef result = new IntRef();

        for (int i = 0; i < maxLen; i++)
        {
          int vnoteId = (int)mAdapter.getItemId(i);

          VnotesServiceManager.getInstance().resumeSend(vnoteId, vnoteDir);

          if (0 != result.value)
          {
            DebugLog.logError(6, "VnoteResumeSend " + vnoteId + "failed with error:" + result.value);
          }
        }
      }
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // A dialog may be prepared before onResume built the adapter, so the list is built here first.
    if (mAdapter == null)
    {
      onRequestFinished();
      restoreCheckedItems();
    }

    int selCount = countSelected();

    switch (id)
    {
      case DELETE_PROGRESS:
        ProgressDialog progress = (ProgressDialog)dialog;
        progress.setMessage(getString(R.string.dialog_deleting_messages));
        break;

      case CONFIRM_DELETE:
        AlertDialog prompt_dialog = (AlertDialog)dialog;
        prompt_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete, selCount));
        break;

      case CONFIRM_DELETE_LOCKED:
        AlertDialog basic_dialog = (AlertDialog)dialog;
        basic_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_locked, selCount));
        break;

      case CONFIRM_DELETE_UNHEARD:
        AlertDialog prompt_basic_dialog = (AlertDialog)dialog;
        prompt_basic_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_unheard, selCount));
        break;

      case CONFIRM_DELETE_LOCKED_AND_UNHEARD:
        AlertDialog delete_basic_dialog = (AlertDialog)dialog;
        delete_basic_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_locked_and_unheard, selCount));
        break;

      case CONFIRM_DELETE_OUTBOX:
        AlertDialog delete_basic_dev_dialog = (AlertDialog)dialog;
        delete_basic_dev_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_outbox, selCount));
        break;

      case LOCKED_AND_UNHEARD_MESSAGE:
        AlertDialog prompt_basic_error = (AlertDialog)dialog;
        prompt_basic_error.setMessage(getString(R.string.dialog_message_delete_locked_and_unheard_message));
        break;

      case DELETED_BOX_FULL:
        AlertDialog delete_bx_full_dialog = (AlertDialog)dialog;
        // With nothing selected, the message counts all vnotes in the list.
        if (selCount == 0)
        {
          delete_bx_full_dialog.setMessage(
              VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_box_full_to_delete, (mAdapter != null) ? mAdapter.getCount() : 0));
        }
        else
        {
          delete_bx_full_dialog.setMessage(VnoteManager.getQuantityString(this, R.plurals.dialog_message_delete_box_full_to_delete, selCount));
        }
        break;
      case DELETE_FAILED_BOX_FULL:
        AlertDialog delete_fail_dialog = (AlertDialog)dialog;
        String message = VnoteManager.formatQuantityCount(this, R.plurals.dialog_message_delete_failed_and_delete_box_full, pendingDeleteCount);
        delete_fail_dialog.setMessage(message);
        break;
      case PERMANENTLY_DELETE:
          // The ids are collected again so the title and button match the current selection.
          checkedIds = getCheckedIds();
          int vnoteSelectedCount = checkedIds.size();
          AlertDialog permanentDeleteDialog = (AlertDialog)dialog;
          permanentDeleteDialog.setTitle( VnoteManager.getQuantityString( this , R.plurals.permanently_delete_dialog_title, vnoteSelectedCount ) );
          // The message differs depending on whether the deleted folder still holds vnotes.
          if (VnoteUtils.countVnotesInDir(this, DELETED_FOLDER) > 0 )
          {
              permanentDeleteDialog.setMessage(VnoteManager.getQuantityString( this , R.plurals.dialog_delete_permanently_empty_trash_message, vnoteSelectedCount ) );              
          }
          else
          {
              permanentDeleteDialog.setMessage(VnoteManager.getQuantityString( this , R.plurals.dialog_delete_permanantly_message, vnoteSelectedCount ) );
          }
          // getButton only works on a dialog already created, which onPrepareDialog ensures.
          permanentDeleteDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText( VnoteManager.getQuantityString( this , R.plurals.permanently_delete_dialog_button_text, vnoteSelectedCount ) );
          break;
      default:
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return true;
  }

  /**
   * This method is overridden from the Activity class, which can
   * be called by the system to restore any data from the saved
   * bundle state (icicle)
   */
  @Override
  protected void onRestoreInstanceState(Bundle icicle)
  {
    vnoteDir = icicle.getInt("vnotedir");
    useFilter = icicle.getBoolean("usefilter");
    mDirId = vnoteDir;

    // The saved ids are used by restoreCheckedItems in onResume.
    checkedIds = icicle.getIntegerArrayList("checkedlist");
  }

  /**
   * This method is overridden from the Activity class
   * implementation, which handles activities resume state, by
   * populating the data from the content providers.
   */
  @Override
  protected void onResume()
  {
    super.onResume();

    // set the Resume state
    VnoteManager.getInstance().setActivity(this, 1);

    DebugLog.logInfo(6, "populating list");

    if (vnoteDir == OUTBOX)
    {
      String[] selProjection = { "recipient_emails", "_id" };
      // Finds the provision message in the outbox, which must not be deleted.
      String selectionStrProv = new String("dir_id=1 AND recipient_emails=\"activate@voicemail.example\" AND is_deleted=0");
      String[] selWhere2Prov = null;

      DebugLog.logDebug(6, "getProvisionMessageId query started");
      Cursor cursorProv = managedQuery(ProviderUris.VNOTES_URI, selProjection, selectionStrProv, selWhere2Prov, null);
      DebugLog.logDebug(6, "getProvisionMessageId query ended");

      if (cursorProv != null)
      {
        if (cursorProv.moveToFirst())
        {
          // Column 1 is _id from the projection above.
          provisionMessageId = cursorProv.getInt(1);
        }
        else
        {
          provisionMessageId = -1;
        }
      }
      else
      {
        provisionMessageId = -1;
      }
    }
    else
    {
      // -1 matches no vnote, so outside the outbox nothing is protected.
      provisionMessageId = -1;
    }

    reloadCursor();

    if (mAdapter == null)
    {
      mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, VnoteManager.getVnoteCache(vnoteDir), vnoteDir, true);
      setListAdapter(mAdapter);
    }
    else
    {
      getAdapter().setCursor(mCursor);
    }

    updateSelectAllCheckbox();

    // Rows are checked again after the list was reloaded, so they match the current positions.
    restoreCheckedItems();

    if (vnoteDir == OUTBOX)
    {
      suspendSends();
    }

    // The notice goes through the dialog queue on every resume while the deleted folder holds 50
    // or more vnotes.
    if (VnoteUtils.countVnotesInDir(this, DELETED_FOLDER) >= DELETED_FOLDER_FULL_COUNT)
    {
      formHelper.showDialog(DELETED_BOX_FULL);
    }

  }

  /**
   * This method is overloaded from the Activity class, to return
   * the checked list so that it is kept across configuration changes.
   */
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // The empty list is overwritten right away by collectCheckedIds.
    if (null == checkedIds)
    {
      checkedIds = new ArrayList();
    }

    checkedIds = getCheckedIds();
    return checkedIds;
  }

  /**
   * This method is overridden from the Activity class, to save
   * the state to the bundle at the time of exiting the activity,
   * to make sure the state is preserved across any resuming cases.
   */
  @Override
  protected void onSaveInstanceState(Bundle icicle)
  {
    icicle.putInt("vnotedir", vnoteDir);
    icicle.putBoolean("usefilter", useFilter);

    // checkedIds can be null here; onRestoreInstanceState then reads null and no rows are checked
    // again.
    icicle.putIntegerArrayList("checkedlist", checkedIds);
  }

  /**
   * This method is overridden from the Activity class, which
   * handles activities start state, by registering listener in
   * onStart method, and unregister in onStop method.
   */
  @Override
  protected void onStart()
  {
    super.onStart();

    // Folder events are only received while the form is started; onStop removes the listener.
    VnoteManager.addListener(this);
  }

  /**
   * This method is overridden from the Activity class, which
   * handles activities stop state, by registering listener in
   * onStart method, and unregister in onStop method.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    VnoteManager.removeListener(this);
  }
}
