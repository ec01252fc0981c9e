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
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.handler.HandlerCallback;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.result.OperationResult;
import com.lanrerex.vnotes.MessageFilter;

import java.util.ArrayList;

public class CM_VnoteSavedMoveForm extends CM_VnoteLazyLoadForm implements
  DialogInterface.OnCancelListener,
	View.OnClickListener,
	AdapterView.OnItemClickListener,
	AdapterView.OnItemSelectedListener,
	HandlerCallback,
	MessageFilter {

	private static CM_VnoteSavedMoveForm instance = null;
  private DialogQueueManager dialogHelper;

	private ImageButton composeButton;
	private CheckBox selectAllCheckBox;
	ListView listView;

	private boolean useFilter;
	private int vnoteDir;
	int movedCount = 0;

	static final int MOVE_DIALOG = 1;
	public static final int IN_BOX_SAVED_MOVE_CONFIRM_DIALOG = 2;
	private static final int IN_BOX_FOLDER_FULL_DIALOG = 5;
	private static final int IN_BOX_FOLDER_FULL_TO_MOVE_DIALOG = 6;
	public static final int IN_BOX_SAVED_MOVE_CANCEL_DIALOG = 7;

	private static final int MOVE_REQUEST = 1;
  private static final long REQUEST_DELAY = 250;

	private Button moveButton;
	private Button cancelButton;

	private BluetoothPopup bottomBar = null;
	ArrayList checkedItems = null;
	int totalSelected = 0;
  boolean cancelRequested = false;

	private int sortOrder = 0;

	ProgressDialog progressDialog;

	private ListItemHolder selectedTag;

	private int skippedCount;

	private void updateMoveButton() {
		// Move is enabled only while at least one item is checked. A null list counts as none.
		if (checkedItems  != null && checkedItems.size() > 0) {
			moveButton.setEnabled(true);
		} else {
			moveButton.setEnabled(false);
		}
	}

  final void closeDialogs() {
    if (progressDialog != null && progressDialog.isShowing()) {
      // Dropping a pending MOVE_REQUEST stops the chain, so no more items are sent once the dialog
      // is gone. This happens only while the progress dialog is showing.
      if (handler != null && handler.hasMessages(MOVE_REQUEST)) {
        handler.removeMessages(MOVE_REQUEST);
      }
      removeDialog(MOVE_DIALOG);
      progressDialog = null;
    }
  }

  /**
   * Called when a cancelled move turns out to have finished. It resets the cancel flag, closes the
   * progress dialog, requeries and reapplies the remaining checks.
   */
  final void refreshAfterMove() {
    cancelRequested = false;
    if (progressDialog != null && progressDialog.isShowing()) {
      removeDialog(MOVE_DIALOG);
      progressDialog = null;
    }
    if (getAdapter().getCursor() != null) {
      Logger.logDebug(6, "requerying Move form list started");
      onRequestFinished();
      Logger.logDebug(6, "requerying Move form list ended");
    }
    restoreCheckedItems();
  }

	/**
	 * Show "Moved to Inbox" toast, when that's the case
	 */
	final void showMovedToInboxToast() {
		// Shown only for folder 5, the same folder for which the Move button starts a move.
		if (vnoteDir == 5) {
			String moveMessage = VnoteManager.formatQuantityCount(getApplicationContext(), R.plurals.toast_message_moved_to_inbox, movedCount);
			bottomBar.setContent(
					getString(R.string.toast_title_moved_to_inbox),
					moveMessage);

			// Raises the popup by the height of the button bar so it sits above it.
			int height = findViewById(R.id.bottomButtonSection).getHeight();
			bottomBar.showAt(height);
		}
	}

	/**
	 * Return the running instance of this form.
	 * @return the current instance, or null if there is none
	 */
	public static CM_VnoteSavedMoveForm onAdLoaded() {
		// Null before onCreate and after an onDestroy that runs while finishing.
		return instance;
	}

  private void refreshVisibleItems() {
    int count = mAdapter.getCount();
    // With no rows, select-all is hidden and the compose button takes its place. The select-all
    // click listener is attached only when the box turns visible.
    if (count > 0) {
      if (selectAllCheckBox.getVisibility() != View.VISIBLE) {
        selectAllCheckBox.setVisibility(View.VISIBLE);
        composeButton.setVisibility(View.GONE);
        selectAllCheckBox.setOnClickListener(this);
      }
      // The select-all box is ticked only when every row is checked.
      if (checkedItems != null && checkedItems.size() == count)
      {
        selectAllCheckBox.setChecked(true);
      } else
      {
        selectAllCheckBox.setChecked(false);
      }
    } else
    {
      selectAllCheckBox.setVisibility(View.GONE);
      selectAllCheckBox.setOnClickListener(null);
      composeButton.setVisibility(View.VISIBLE);
    }
  }

  private void reloadCursor() {
    int t = VnoteManager.getInstance().getSortOrder();
    if (t != sortOrder) {
      sortOrder = t;
    }

    // The previous cursor is closed before it is replaced, so each reload leaves only one open
    // cursor held by this form.
    if (mCursor != null) {
      if (!mCursor.isClosed()) {
        mCursor.close();
      }
      mCursor = null;
    }
    mCursor = getContentResolver().query(VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI,
            VNOTE_PROJECTION,
            "dir_id=5 AND _id=record_id AND file_type!=2 AND is_deleted=0",
            null,
            getSortOrder(sortOrder));

    // Reads the count so the query runs now, before the adapter is given the cursor.
    mCursor.getCount();
    getAdapter().setCursor(mCursor);
    getAdapter().loadPageSize();
    getAdapter().requestReload();
    speakerController.setCount(mAdapter.getCount());
    refreshVisibleItems();
  }

	private void restoreCheckedItems() {
		// Choices are cleared first so that checks left at old positions do not survive a data
		// change.
		getListView().clearChoices();
		if (checkedItems != null) {
			ListView listView = getListView();
			int numOfChecked = checkedItems.size();
			int count = mAdapter.getCount();
			// Ids are matched to positions by value, because positions can shift after a requery.
			// An id that is no longer in the list is simply not checked. The cost grows with
			// checked items times rows.
			for (int i = 0; i < numOfChecked; i++) {
				for(int j = 0; j < count; j++) {
					if (((Integer)(checkedItems.get(i))).intValue() == mAdapter.getItemId(j)) {
						listView.setItemChecked(j, true);
					}
				}
			}
			refreshVisibleItems();
			updateMoveButton();
		}
	}

	private int getCheckedCount() {
		return (checkedItems != null) ?
				checkedItems.size() : 0;
	}

	/**
	 * We do the following steps for a move
	 * 0- initialization
	 * 1- check if enough space is available
	 * 2- call backend to start the move
	 */
	final void startMove() {

    movedCount = 0;
		// The move is refused up front when folder 3 already holds 150 or more items. In that case
		// nothing is captured and no request is posted.
		if (VnoteUtils.countVnotesInDir(this, 3) >= 150) {
			showDialog(IN_BOX_FOLDER_FULL_TO_MOVE_DIALOG);
		}else {
			// checkedItems becomes the work queue and totalSelected is fixed here. Both drive
			// progress and completion for the whole move.
			checkedItems = getCheckedIds();
			totalSelected = getCheckedCount();
      cancelRequested = false;

      // post a message that moves the next item
      Message msg = Message.obtain();
      msg.what = MOVE_REQUEST;
      handler.sendMessageDelayed(msg, REQUEST_DELAY);
			showDialog(MOVE_DIALOG);
		}
	}

	private void clearCheckedItems() {
		for(int j = 0; j < mAdapter.getCount(); j++) {
			getListView().setItemChecked(j, false);
		}
		checkedItems = new ArrayList();
		refreshVisibleItems();
		updateMoveButton();
	}

  @Override
  final public void handleMessage(Message msg)
  {
    int moveCount;

    switch (msg.what) {
      // One item is moved per MOVE_REQUEST. startMove posts the first request after REQUEST_DELAY
      // (250 ms). Every later request is posted from accept, and only after the previous item
      // reports success, so items never overlap and a failure ends the chain.
      case MOVE_REQUEST: {
        // Send next move event
        moveCount = checkedItems.size();
        if (moveCount > 0)
        {
          // get id of Vnote
          int id = (Integer) checkedItems.get(0);

          // Send a move message
          VnoteManager.getInstance().moveVnote(id, 5, 3);

          // Remove the item from checked list
          checkedItems.remove(0);
        } else
        {
          // Move is finished
          removeDialog(MOVE_DIALOG);
          progressDialog = null;

          // Display Move succeeded Toast notification
          showMovedToInboxToast();

          // The move itself may have filled the folder to the 150 item limit, so the limit is
          // checked again once the chain ends.
          if (VnoteUtils.countVnotesInDir(this, 3) >= 150)
          {
            showDialog(138);
          }

          if (getAdapter().getCursor() != null) {
            Logger.logDebug(6, "requerying Move form list started");
            onRequestFinished();
            Logger.logDebug(6, "requerying Move form list ended");
          }
          clearCheckedItems();
          cancelRequested = false;
        }
        break;
      }

    }
  }

  @Override
  final public boolean accept(int eventType, long id, long vnoteFolder, Object data)
  {
    switch (eventType) {

      case 139: {
        if (vnoteFolder != 3)
          break;

        IntHolder res = (IntHolder) data;

        // Count the successfully moved items
        if (res.value == 0) {
          movedCount++;
        }

        // While a cancel is pending, the next item is not posted. If the success just counted was
        // the last one (movedCount reaches totalSelected), the form refreshes as for a finished
        // move. Otherwise the progress dialog is replaced by the cancel dialog.
        if((cancelRequested) && (res.value == 0)) {
          if(movedCount >= totalSelected) {
            refreshAfterMove();
          } else {
            removeDialog(MOVE_DIALOG);
            progressDialog = null;
            showDialog(IN_BOX_SAVED_MOVE_CANCEL_DIALOG);
          }
          break;
        }

        // Show the progress for the next vnote
        if (movedCount < totalSelected) {
          if (progressDialog != null && progressDialog.isShowing()) {
            String message = VnoteManager.formatQuantityString(
                    getApplicationContext(),
                    R.plurals.dialog_message_multi_move,
                    totalSelected, movedCount + 1, totalSelected);
            progressDialog.setMessage(message);
          }
        }

        // Send next item message on success, else finish move.
        if (res.value == 0) {
          // Post a message that moves the next item
          Message msg = Message.obtain();
          msg.what = MOVE_REQUEST;
          // This delay is shorter than the REQUEST_DELAY used before the first item.
          handler.sendMessageDelayed(msg, 10);
          onRequestFinished();
        } else {
          // Error occur, finish move
          removeDialog(MOVE_DIALOG);
          progressDialog = null;

          // Requery form list and reset the list
          if (getAdapter().getCursor() != null) {
            Logger.logDebug(6,
                    "requerying Move form list started");
            onRequestFinished();
            Logger.logDebug(6, "requerying Move form list ended");
          }

          if (res.value == 11) {
            // Folder is full: report how many items were not moved
            skippedCount = (totalSelected - movedCount);
            showDialog(IN_BOX_FOLDER_FULL_DIALOG);
          } else // display general error dialog
          {
            showDialog(129);
          }

          // clearCheckedItems leaves an empty list, so the restore that follows only clears the
          // list choices and refreshes the select-all and Move button state.
          clearCheckedItems();
          restoreCheckedItems();
          cancelRequested = false;
        }
        return true;
      }
    }

    return false;
  }

  public void onAdFailed() {
    finish();
  }

  @Override
  protected final void onRequestFinished() {

    VnoteCache dataCache = VnoteManager.getVnoteCache(5);
    Cursor inBoxCursor = null;

    // Retrieve the list of Vnotes in Inbox
    inBoxCursor = getContentResolver().query(VnotesUris.VNOTES_EXTERNAL_URI, ID_PROJECTION, buildSelection(), null, getSortOrder(sortOrder));

    // With no cursor, the cache and adapter are left as they were, but the list cursor is still
    // reloaded.
    if (inBoxCursor != null) {
      // Reload caches
      dataCache.loadIds(inBoxCursor);
      inBoxCursor.close();

      if (mAdapter == null) {
        mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, dataCache, 5, true);
        setListAdapter(mAdapter);
      } else {
        mAdapter.notifyDataSetChanged();
      }
    }

    reloadCursor();
  }

  @Override
  public void onBackPressed() {
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    // A back press while the popup is showing only dismisses the popup. The next one finishes the
    // form.
    if (bottomBar.isVisible()) {
      bottomBar.cancel();
    } else {
      finish();
    }
  }

  /**
   * Interface for
   * {@link android.content.DialogInterface.OnCancelListener}.
   *
   * @param dialog
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    Logger.logDebug(6, "dialog got canceled");

    // Cancelling the progress dialog drops the pending MOVE_REQUEST, so no further item is sent
    // from here.
    handler.removeMessages(MOVE_REQUEST);

    if (getAdapter().getCursor() != null) {
      Logger.logDebug(6, "onCancel query started");
      getAdapter().getCursor().requery();
      Logger.logDebug(6, "onCancel query ended");
    }

    // The count is read after the requery so it reflects the refreshed rows.
    speakerController.setCount(mAdapter.getCount()); // after cursor requery
  }

  /**
   * Interface for
   * {@link android.view.View.OnClickListener#onClick(android.view.View)}.
   *
   * @param view
   */
  @Override
  public void onClick(View view) {
    if (view == moveButton) {
      if (vnoteDir == 5) {
        startMove();
      }
    } else if (view == cancelButton) {
      onBackPressed();
    } else if (view == selectAllCheckBox) {
      // Every row is checked first and the ids are then read back from the list, so checkedItems
      // matches what is shown.
      if (selectAllCheckBox.isChecked())
      {
        for (int i = 0; i < mAdapter.getCount(); i++) {
          getListView().setItemChecked(i, true);
        }
        checkedItems = getCheckedIds();
        updateMoveButton();

      } else
      {
        clearCheckedItems();
      }
    }
  }

  /**
   * Called by the system when the device configuration changes while your
   * activity is running.
   *
   * @param newConfig The new device configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The popup is dismissed on a configuration change rather than carried over.
    if (bottomBar.isVisible()) {
      bottomBar.cancel();
    }

    if (speakerController != null) {
      speakerController.updateOrientation(newConfig.orientation);
    }
  }

  /**
   * Called when the activity is first created.
   *
   * @param savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // These are set so they are already in place when super.onCreate runs.
    sortOrder = VnoteManager.getInstance().getSortOrder();
    mDirId = 5;

    VnoteUtils
        .applyTheme(this);

    super.onCreate(savedInstanceState);

    instance = this;
    dialogHelper = new DialogQueueManager(this);

    bottomBar = VnoteManager
        .getVttSettings();

    setContentView(R.layout.vnotes_move_form);

    Object retained;
    // Saved state takes precedence over the launch intent. With neither, the form falls back to
    // folder 5 and zero counts.
    Bundle extras = savedInstanceState;
    if (extras == null) {
      extras = getIntent().getExtras();
    }
    if (extras != null) {
      vnoteDir = extras.getInt("vnotedir");
      useFilter = extras.getBoolean("usefilter");
      movedCount = extras.getInt("movecount");
      totalSelected = extras.getInt("totalselected");
    }
    else {
      Logger.logInfo(6, "Could not get extras bundle");
      vnoteDir = 5;
    }

    listView = getListView();
    listView.setFocusable(true);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setOnItemSelectedListener(this);
    listView.setOnItemClickListener(this);

    moveButton = (Button) findViewById(R.id.moveButton);
    moveButton.setOnClickListener(this);
    moveButton.setText(R.string.btn_move_to_inbox);

    cancelButton = (Button) findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(this);

    // Null on a fresh start. After a configuration change it holds the ids returned by
    // onRetainNonConfigurationInstance.
    retained = getLastNonConfigurationInstance();
    checkedItems = (ArrayList)retained;

    // Update list data base cache
    VnoteCache dataCache = VnoteManager.getVnoteCache(5);
    Cursor inBoxCursor = null;

    // Retrieve the list of Vnotes in Inbox
    inBoxCursor = getContentResolver().query(VnotesUris.VNOTES_EXTERNAL_URI,
    ID_PROJECTION,
    buildSelection(),
    null, getSortOrder(sortOrder));

    if (inBoxCursor != null) {
      // Reload caches
      dataCache.loadIds(inBoxCursor);
      inBoxCursor.close();

      // Reset the content of the adapter
      mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, dataCache, 5, true);
      setListAdapter(mAdapter);
    }

    // Assign event handler for scrolling
    listView.setOnScrollListener(this);

    // Disable fast scrolling
    listView.setFastScrollEnabled(false);

    // Update the Move buttons status
    updateMoveButton();

    View toggle = findViewById(R.id.TitleSection);
    speakerController = new FolderDropDownController(this, toggle, vnoteDir);

    selectAllCheckBox = (CheckBox) this.findViewById(R.id.toggleSelection);
    composeButton = (ImageButton) this.findViewById(R.id.ComposeSection);
    refreshVisibleItems();
  }

  /**
   * Callback function used to create a {@link Dialog}.
   *
   * @param id Id of the dialog to be created.
   * @return Newly created {@link Dialog} with the specified id.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog result = null;
    switch (id) {
      case MOVE_DIALOG: {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.dialog_title_move_to_inbox_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnKeyListener(new MoveFormKeyConfirmListener(this));
        progressDialog.setOnKeyListener(new MoveFormBackKeyFlagListener(this));
        result = progressDialog;
        break;
      }
      case IN_BOX_SAVED_MOVE_CONFIRM_DIALOG: {
        result = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_move_to_inbox))
                .setMessage("")
                .setPositiveButton(R.string.dialog_button_move, new MoveFormClickListener(this))
                .setNegativeButton(R.string.dialog_button_cancel, null)
                .create();
        break;
      }
      case IN_BOX_FOLDER_FULL_DIALOG: {
        result = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_inbox_folder_full)
                .setMessage("")
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
        break;
      }
      case IN_BOX_FOLDER_FULL_TO_MOVE_DIALOG: {
        result = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_inbox_folder_full)
                .setMessage("")
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
        break;
      }
      case IN_BOX_SAVED_MOVE_CANCEL_DIALOG: {
        result = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_title_cancel_move))
                .setMessage("")
                .setPositiveButton(R.string.dialog_button_move, new MoveFormProgressListener2(this))
                .setNegativeButton(R.string.dialog_button_cancel_request, new MoveFormResetListener(this))
                .setOnKeyListener(new MoveFormBackKeyListener2(this))
                .create();
        break;
      }
      case 146:
        break;
      default: {
        result = VnoteDialogManager.getInstance().createDialog(this, id, dialogHelper);
        break;
      }
    }
    return result;
  }

  /**
   * Perform any final cleanup before an activity is destroyed.
   */
  @Override
  protected void onDestroy() {
    final boolean isFinishing = isFinishing();
    super.onDestroy();

    // Dismiss any pending dialog
    closeDialogs();

    cancelSeekMessages();

    // The cursor is closed and the static instance cleared only when the activity is finishing.
    if (isFinishing) {
      // reset the object reference
      if (mAdapter != null) {
        Cursor cursor = getAdapter().getCursor();
        if (cursor != null) {
          if (!cursor.isClosed()) {
            cursor.close();
          }
        }
      }
      instance = null;
    }
  }

  /**
   * Callback method to be invoked when an item in this AdapterView has been
   * clicked.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    checkedItems = getCheckedIds();
    updateMoveButton();
    refreshVisibleItems();
  }

  /**
   * Callback method to be invoked when an item in this view has been selected.
   */
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
                             long id) {
    // Only the selected row may scroll its name. The previously selected row goes back to an end
    // ellipsis.
    if (selectedTag != null) {
      selectedTag.nameText.setEllipsize(TextUtils.TruncateAt.END);
      selectedTag = null;
    }

    ListItemHolder holder = (ListItemHolder) view.getTag();
    // The name scrolls only when the summary is hidden or the name is empty. Otherwise it is cut
    // with an ellipsis.
    if(holder.summaryText.isShown() && !TextUtils.isEmpty(holder.nameText.getText())) {
      holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
    } else {
      holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    selectedTag = holder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    updateMoveButton();
    refreshVisibleItems();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    if (selectedTag != null) {
      selectedTag.nameText.setEllipsize(TextUtils.TruncateAt.END);
      selectedTag = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Called as part of the activity lifecycle when the activity is in the
   * foreground and about to enter paused state.
   */
  @Override
  protected void onPause() {
    super.onPause();

    // Dismiss any pending dialog
    closeDialogs();

    // Cancel any pending seek messages.
    cancelSeekMessages();

    // When finishing, folder 1 items get resumeSend. Otherwise events are stopped by detaching the
    // activity. The listener is removed on every pause and added back in onResume.
    if (isFinishing()) {
      if (vnoteDir == 1) {
        if (mAdapter != null) {
          int total = mAdapter.getCount();
          OperationResult error = new OperationResult();
          for (int i = 0; i < total; i++) {
            int id = (int) mAdapter.getItemId(i);
            VnotesService.getInstance().resumeSend(id, vnoteDir);
            if (error.value != 0) {
              Logger.logError(6, "VnoteResumeSend " + id + "failed with error:" + error.value, new Object[0]);
            }
          }
        }
      }
    } else {
      // stop receiving events
      VnoteManager.getInstance().setActivity((Activity) null, 0);
    }

    VnoteManager.removeListener(this);
  }

  /**
   * Callback function used to prepare an existing {@link Dialog} for viewing.
   *
   * @param id     Id of the dialog to be created.
   * @param dialog Reference to dialog instance.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    dialogHelper.attachDialog(id, dialog);

    switch (id) {
      case MOVE_DIALOG: {
        ProgressDialog progressDialog = (ProgressDialog) dialog;
        // onPrepareDialog runs on every show, so the message starts at item 1 of totalSelected
        // each time the dialog appears.
        String message = VnoteManager.formatQuantityString(
                getApplicationContext(),
                R.plurals.dialog_message_multi_move,
                totalSelected, 1, totalSelected);
        progressDialog.setMessage(message);
        VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
        break;
      }
      case IN_BOX_SAVED_MOVE_CONFIRM_DIALOG: {
        // Recounted at each show so the confirmation matches the current checks.
        totalSelected = getCheckedCount();

        AlertDialog mDialog = (AlertDialog) dialog;
        String message = VnoteManager.getQuantityString(
                this,
                R.plurals.dialog_message_move,
                totalSelected);

        mDialog.setMessage(message);
        break;
      }

      case IN_BOX_FOLDER_FULL_DIALOG: {
        // display folder full error message
        AlertDialog mDialog = (AlertDialog) dialog;
        String message = VnoteManager.formatQuantityCount(
                this,
                R.plurals.dialog_message_inbox_folder_full_move_incomplete,
                skippedCount);

        mDialog.setMessage(message);
        break;
      }

      case IN_BOX_FOLDER_FULL_TO_MOVE_DIALOG: {
        // get number of selected
        totalSelected = getCheckedCount();

        // display folder full error message
        AlertDialog mDialog = (AlertDialog) dialog;
        String message = VnoteManager.getQuantityString(
                this,
                R.plurals.dialog_message_inbox_folder_full_to_move,
                totalSelected);

        mDialog.setMessage(message);
        break;
      }
      case IN_BOX_SAVED_MOVE_CANCEL_DIALOG: {
        // Shows how many items were moved so far out of totalSelected, for example 3 of 5 after a
        // cancel.
        String message = VnoteManager.formatQuantityString(
                getApplicationContext(),
                R.plurals.dialog_message_multi_move_cancel,
                totalSelected, movedCount, totalSelected);
        AlertDialog mDialog = (AlertDialog)dialog;
        mDialog.setMessage(message);
        break;
      }
      default: {
          VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
          break;
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean result = true;
    return result;
  }

  /* (non-Javadoc)
    * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
    */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    vnoteDir = savedInstanceState.getInt("vnotedir");
    useFilter = savedInstanceState.getBoolean("usefilter");
    movedCount = savedInstanceState.getInt("movecount");
    totalSelected = savedInstanceState.getInt("totalselected");
    checkedItems = savedInstanceState.getIntegerArrayList("checkedlist");
  }

  /**
   * Called as part of the activity lifecycle when an activity is about to go
   * into the foreground as the result of user interaction.
   */
  @Override
  protected void onResume() {
    super.onResume();

    VnoteManager.addListener(this);

    // we set the activity, so we can receive the events
    VnoteManager.getInstance().setActivity(this,
            15);

    // populate list
    Logger.logInfo(6, "populating list");

    // To sync mCursor with latest data
    reloadCursor();

    // Update list data base cache
    if (mAdapter == null) {
      VnoteCache dataCache = VnoteManager.getVnoteCache(5);
      // Reset the content of the adapter
      mAdapter = new VnoteCursorAdapter(this, R.layout.vnotes_inbox_list_item_checked, dataCache, 5, true);
      setListAdapter(mAdapter);
    } else {
      getAdapter().setCursor(mCursor);
    }
    restoreCheckedItems();

    // Folder 1 items are suspended while the form is in front, and onPause resumes them when
    // finishing.
    if (vnoteDir == 1) {
      if (mAdapter != null) {
        OperationResult error = new OperationResult();
        int total = mAdapter.getCount();
        for (int i = 0; i < total; i++) {
          int id = (int) mAdapter.getItemId(i);
          VnotesService.getInstance().broadcastSuspendSend(id, vnoteDir);
          if (error.value != 0) {
            Logger.logError(6, "VnoteSuspendSend " + id + "failed with error:" + error.value, new Object[0]);
          }
        }
      }
    }
  }

  /**
   * Keeps the checked ids across a configuration change.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    if (checkedItems == null) {
      checkedItems = new ArrayList();
    }
    // The checked ids are read from the list view at the moment of the change. onCreate picks them
    // up through getLastNonConfigurationInstance.
    checkedItems = getCheckedIds();
    return checkedItems;
  }

  /**
   * Called to retrieve per-instance state from an activity before being
   * killed so that the state can be restored in
   * {@link #onCreate(Bundle) onCreate} or
   * {@link #onRestoreInstanceState(Bundle) onRestoreInstanceState} (the
   * {@link Bundle} populated by this method will be passed to both).
   *
   * @param outState Bundle in which to place your saved state.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // These keys must match the ones read in onCreate and onRestoreInstanceState.
    outState.putInt("vnotedir", vnoteDir);
    outState.putBoolean("usefilter", useFilter);
    outState.putInt("movecount", movedCount);
    outState.putInt("totalselected", totalSelected);
    // Holds Integer ids, as handleMessage and restoreCheckedItems expect.
    outState.putIntegerArrayList("checkedlist", checkedItems);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
