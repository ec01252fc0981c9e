/*
 * Shows the vnotes in the deleted directory (directory 6) as a checkable list and restores the
 * checked ones to the inbox one at a time. A restore starts from the restore button: startRestore
 * snapshots the checked ids into checkedIds and posts the first what=1 message. Each handleMessage
 * call then restores the head of that list, removes it and posts the next message, while progress
 * dialog 1 tracks restoreCount against totalSelected. checkedIds, restoreCount, totalSelected and
 * remainingCount are shared by the restore loop, onPrepareDialog and the saved-state methods. The
 * inbox (directory 3) count is checked against 150 before a restore starts and again after it
 * ends.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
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

import java.util.ArrayList;

public class CM_DeletedForm extends CM_VnoteLazyLoadForm
		implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Holds the dialog built for id 1 in onCreateDialog; it is null whenever no restore progress
	 * is on screen.
	 */
	ProgressDialog progressDialog;
	ListView listView;
	private Button cancelButton;
	private Button restoreButton;
	private boolean useFilter;
	private int vnoteDir;
	private int sortOrder = 0;
	private ListItemHolder selectedHolder;
	private CheckBox selectAllBox;
	private Button composeSectionButton;
	/**
	 * Popup taken from VnoteManager.getVttSettings() in onCreate; it shows the restore-done
	 * message and consumes a back press while visible.
	 */
	private BluetoothPopup exitPrompt = null;

	private DialogQueue subscriptionHelper;
	/**
	 * Number of selected notes left unrestored when the loop stops early; dialog 3 formats its
	 * message from it.
	 */
	private int remainingCount;

    /**
     * Uses removeDialog rather than dismiss so that onCreateDialog builds a fresh progress dialog
     * the next time id 1 is shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            removeDialog(1);
            progressDialog = null;
        }
    }
    
	/**
	 * With items present, swaps the compose button for the select-all box and checks the box only
	 * when every row is checked. For example, 5 rows with 5 ids checks it, and 4 ids unchecks it.
	 * An empty list hides the box and detaches its listener.
	 */
	private void updateSelectAllState() {
		
		int vnoteCount= mAdapter.getCount();
		if (vnoteCount >0 ) {
			// The listener is attached only when the box turns visible, so repeated calls do not
			// rebind it.
			if (selectAllBox.getVisibility() != View.VISIBLE) {
				selectAllBox.setVisibility(View.VISIBLE);
				composeSectionButton.setVisibility(View.GONE);
				selectAllBox.setOnClickListener(this);
			}
			
			if (checkedIds != null  && checkedIds.size() == vnoteCount) {
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setChecked(false);
			}
		} else {
			
			selectAllBox.setVisibility(View.GONE);
			composeSectionButton.setVisibility(View.VISIBLE);
			selectAllBox.setOnClickListener(null);
		}
	}
	
	/**
	 * Refreshes the sort order, loads the list through the base class, then replaces mCursor with
	 * a fresh query on the MIME join URI. The count shown in the title falls to 0 if the query
	 * returns null.
	 */
	private void reloadCursor () {
		int newSortOrder = VnoteManager.getInstance().getSortOrder(); 
		if (newSortOrder != sortOrder) {
			sortOrder = newSortOrder;
		}
		
		loadVnoteList(R.layout.vnotes_inbox_list_item_checked, sortOrder, true);

		VnoteUtils.countVnotesInDir(this, mDirId);
		String selection = "dir_id=6 AND _id=record_id AND file_type!=2 AND is_deleted=0";

		// The old cursor is closed before it is replaced so that it is not left open once
		// unreferenced.
		if (mCursor != null) {
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
			mCursor = null;
		}

		mCursor = getContentResolver().query(ProviderUris.VNOTES_MIME_JOIN_URI, 
				VNOTE_PROJECTION, 
				selection, 
				null, 
				getSortOrder(sortOrder));
		
		int count = 0;
		if (mCursor != null) {
			count = mCursor.getCount();
			getAdapter().setCursor(mCursor);
			getAdapter().loadPageSize();
			getAdapter().requestReload();
		} 
		speakerController.setCount(count);
	}
	
	/**
	 * Maps saved ids back to row positions by comparing every saved id with every adapter item id.
	 * Choices are cleared first so that checks on positions whose notes have moved do not linger.
	 */
	private void restoreCheckedState() {

		getListView().clearChoices();
		if (checkedIds != null) {
			ListView listView = getListView();
			int listSize = checkedIds.size();
			int vnoteCount = mAdapter.getCount();

			for (int i = 0; i < listSize; i++) {
				for (int j = 0; j < vnoteCount; j++) {
					if (((Integer) checkedIds.get(i)).intValue() == mAdapter.getItemId(j))
						listView.setItemChecked(j, true);
				}
			}
		}
		updateSelectAllState();
		updateRestoreButton();
	}
	
	/**
	 * Raw list of Integer note ids. During a restore it also serves as the work queue:
	 * handleMessage drops index 0 after each success, so it then holds only the ids still pending.
	 */
	ArrayList checkedIds=null;
	int totalSelected = 0;
	int restoreCount =0;
	boolean cancelRequested =false;
	
	/**
	 * Resets the cancel flag and counters, takes the current checked ids as the queue and shows
	 * the progress dialog. The first step runs 250 ms later through handleMessage.
	 */
	final void startRestore() {
		cancelRequested = false;
		checkedIds = getCheckedIds();
		totalSelected = checkedIds.size();
		restoreCount = 0;
		showDialog(1);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = mAdapter.getCount() - 1;
		handler.sendMessageDelayed(msg, 250);

	}
	
	/**
	 * Checks every row, then rebuilds checkedIds from the ListView so that it matches exactly what
	 * is checked.
	 */
	private void selectAll() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			getListView().setItemChecked(i, true);
		}
		checkedIds = getCheckedIds();
		updateRestoreButton();
	}
	
	private void deselectAll() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			getListView().setItemChecked(i, false);
		}
		// An empty list rather than null, so later size checks see zero selected instead of
		// skipping.
		checkedIds = new ArrayList();
		updateSelectAllState();
		updateRestoreButton();
	}
	
	/**
	 * Enabled only with at least one checked id; a null list counts as none.
	 */
	private void updateRestoreButton() {
		if (checkedIds != null && checkedIds.size()>0)
			restoreButton.setEnabled(true);
		else
			restoreButton.setEnabled(false);
	}
	
	/**
	 * The progress dialog is dismissed only when a restore step was still queued, that is, when a
	 * restore was cut short.
	 */
	private void cancelPendingMessages() {
		// Cancel pending restore messages
		if (handler != null) {
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * Brings the list back in sync after a cancelled restore that had nothing left to do: it
	 * closes progress, requeries when a cursor exists, updates the title count and reapplies
	 * checks.
	 */
	final void onRestoreFinished() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				dismissProgressDialog();
			}
		}

		if (getAdapter().getCursor() != null) {
			onRequestFinished();
		}
		speakerController.setCount(mAdapter.getCount());

		restoreCheckedState();
		updateRestoreButton();
	}

	final void showRestoreDoneToast() {

		// The message appears only when at least one note came back; for example, restoreCount 3
		// formats the plural message with 3.
		if (restoreCount > 0) {
			
			String msg = VnoteManager.formatQuantityCount(
					getApplicationContext(),
					R.plurals.dialog_message_restore_done,
					restoreCount);
			exitPrompt.setContent(
					getString(R.string.toast_title_restore_to_inbox),
					msg
				);
			exitPrompt.showAtDefault();
			
		}
	}

	/**
	 * Each what=1 message restores a single note. Tracing 3 selected ids [a,b,c]: a is restored
	 * (count 1, queue [b,c]) and the next step is posted, and so on until the queue is empty. That
	 * sets restoreDone, and since 3 equals totalSelected the done message shows. A zero result
	 * from restoreVnotes stops the chain at once.
	 */
	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {

		case 1:
			// Restore vnotes one by one, and then show Done toast
			boolean restoreDone = false;
			final String range = "";
			// On cancel the chain is cut; if notes remain, dialog 5 reports the partial count,
			// otherwise the run ends as a normal finish.
			if (cancelRequested == true) {
				if (handler != null && handler.hasMessages(1)) {
					handler.removeMessages(1);
				}
				dismissProgressDialog();
				cancelRequested = false;
				if (restoreCount < totalSelected) {
					showDialog(5);
				}
				else {
					onRestoreFinished();
					showRestoreDoneToast();
				}
			}

			else {
				if (checkedIds.size() > 0) {
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {

							// Shows the position of the note about to be restored; the second of
							// five reads as 2 of 5.
							String msgString = VnoteManager.formatQuantityString(
															getApplicationContext(),
															R.plurals.dialog_message_multi_restore, 
															totalSelected,
															restoreCount + 1,
															totalSelected
														);
							progressDialog.setMessage(msgString);
						}
					}
					// Appending the empty string turns the Integer id into the String that
					// restoreVnotes takes.
					String id = checkedIds.get(0) + range;
					int result = VnoteUtils.restoreVnotes(
									getApplicationContext(), 
									vnoteDir, 
									id
								);
					// Any non-zero result counts as success and advances the queue with a 10 ms
					// gap between steps.
					if (result != 0) {
						checkedIds.remove(0);
						restoreCount++;

						DebugLog.logDebug(6,"Restorecount " + restoreCount);
						Message innerMsg = Message.obtain();
						innerMsg.what = 1;
						handler.sendMessageDelayed(innerMsg, 10);
					} else {

						DebugLog.logDebug(6,"RestoreFailed in Deleted Form");
						restoreDone = true;
					}

				}
				else {
					restoreDone = true;
				}
			}

			if (restoreDone) {
				removeDialog(1);
				int selected = totalSelected;

				DebugLog.logDebug(6,"seleted items to restore " + selected);

				if (restoreCount == totalSelected) {
					remainingCount = 0;
					showRestoreDoneToast();

					// After a full restore the inbox is counted again; at 150 or more the quota
					// notice is shown.
					boolean isInboxFolderFull = VnoteUtils
									.countVnotesInDir(getApplicationContext(), 3) >= 150;
					if (isInboxFolderFull) {
						showDialog(SubscriptionDialogs.DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_NOTIFY);
					}
				} 
				else {
					// For example, 5 selected with a failure on the third gives restoreCount 2 and
					// remainingCount 3, and dialog 3 shows 3.
					remainingCount = totalSelected - restoreCount;
					showDialog(3);
				}
				if (mAdapter != null) {
					DebugLog.logDebug(6, "requerying restore form list started");
					onRequestFinished();
					DebugLog.logDebug(6, "requerying restore form list ended");
				}
				deselectAll();
				
				if (remainingCount != 0) { 
					restoreCheckedState();       
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the id cache for vnoteDir, using the external URI when the directory is 5. It
	 * creates the adapter on first use and otherwise only notifies it. The selection is fixed to
	 * directory 6 whatever vnoteDir is.
	 */
	@Override
	protected final void onRequestFinished() {
		{

			String selection = "dir_id=6 AND _id=record_id AND file_type!=2 AND is_deleted=0";

			int dir = vnoteDir;
			VnoteCache vnoteCache = VnoteManager.getVnoteCache(dir);

			Uri uri = ProviderUris.VNOTES_URI;
			if (dir == 5) {
				uri = ProviderUris.VNOTES_EXTERNAL_URI;
			} 
			Cursor cursor = getContentResolver().query(uri,
					ID_PROJECTION, 
					selection, 
					null, 
					getSortOrder(sortOrder));

			if (cursor != null) {

				vnoteCache.loadIds(cursor);
				cursor.close();
				cursor = null;
				if (mAdapter == null) {
					mAdapter = new VnoteCursorAdapter(this,
							R.layout.vnotes_inbox_list_item_checked,
							vnoteCache, dir, true);
					setListAdapter(mAdapter);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} 
		}
		reloadCursor();
		updateSelectAllState();
	}

	/**
	 * A visible popup absorbs the back press; only a second press finishes the activity.
	 */
	@Override
    public void onBackPressed() {
    	
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		if (exitPrompt.isVisible()) {
			exitPrompt.cancel();
		} else {
			finish();
		}
	}  

	/**
	 * Stops any queued restore step and requeries the adapter's cursor so that the rows reflect
	 * notes already restored.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		DebugLog.logDebug(6, "dialog got canceled");
		handler.removeMessages(1);

		if (getAdapter().getCursor() != null) {
			DebugLog.logDebug(6,"onCancel query started");
			getAdapter().getCursor().requery();
			DebugLog.logDebug(6,"onCancel query ended");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {
		if (view == restoreButton) {

			// A full inbox blocks the restore entirely and shows dialog 4 instead.
			boolean inboxFolderFull = VnoteUtils.countVnotesInDir(this, 3) >= 150;
			if (inboxFolderFull) {
				showDialog(4);
			} else {
				SparseBooleanArray checkedList = getListView().getCheckedItemPositions();
				// The comma-joined id string is built but not passed on; startRestore works from
				// getCheckedIds() instead.
				String selectedVnoteIds = "";
				int listSize = mAdapter.getCount();

				for (int i = 0; i < listSize; i++) {
					if (checkedList.get(i)) {
						selectedVnoteIds += String.valueOf((int) mAdapter
								.getItemId(i))
								+ ",";
					}
				}
				if (selectedVnoteIds.endsWith(",")) {
					selectedVnoteIds = selectedVnoteIds.subSequence(0,
							selectedVnoteIds.length() - 1).toString();
				}
				
				// A restore starts only when this form shows directory 6.
				if (vnoteDir == 6) {

					restoreCount = 0;
					startRestore(); 
				}
			}
		}
		else if (view == cancelButton){
			onBackPressed();		
		}
		else if	(view == selectAllBox) {
			if(selectAllBox.isChecked())
				selectAll();
			else
				deselectAll();
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (speakerController != null) {
			speakerController.updateOrientation(newConfig.orientation);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sort order is read before super.onCreate, which may already need it for the base class's
		// query.
		sortOrder = VnoteManager.getInstance().getSortOrder();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.deleted_form);
		exitPrompt = VnoteManager.getVttSettings();

		// Saved state takes priority over intent extras; with neither, the directory defaults to
		// 6.
		Bundle bundle = savedInstanceState;
		if (bundle == null)
			bundle = getIntent().getExtras();

		if (bundle != null) {
			vnoteDir = bundle.getInt("vnotedir");
			useFilter = bundle.getBoolean("usefilter");
			restoreCount = bundle.getInt("restorecount");
			totalSelected = bundle.getInt("totalselected");
		} else {
			DebugLog.logInfo(6, "Could not get extras bundle");
			vnoteDir = 6;
		}
		mDirId = vnoteDir;

		listView = getListView();
		listView.setFocusable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemSelectedListener(this);
		listView.setOnItemClickListener(this);

		restoreButton = (Button) findViewById(R.id.restoreButton);
		restoreButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		
		// Holds the list returned by onRetainNonConfigurationInstance across a configuration
		// change; on a fresh start it is null.
		checkedIds = (ArrayList)getLastNonConfigurationInstance();
		
		VnoteCache vnoteCache = VnoteManager.getVnoteCache(vnoteDir);
		String selection = buildSelection();
		Cursor cursor = getContentResolver().query(ProviderUris.VNOTES_URI,
				ID_PROJECTION, selection, null, getSortOrder(sortOrder));

		if (cursor != null) {
			vnoteCache.loadIds(cursor);
			cursor.close();
			cursor = null;
			mAdapter = new VnoteCursorAdapter(this,
					R.layout.vnotes_inbox_list_item_checked, vnoteCache,
					vnoteDir, true);
			setListAdapter(mAdapter);
		}

		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(false);

		updateRestoreButton();

		View root = findViewById(R.id.TitleSection);
		speakerController = new FolderDropDownController(this, root, vnoteDir);
		selectAllBox = (CheckBox)findViewById(R.id.toggleSelection);
		composeSectionButton = (Button)findViewById(R.id.ComposeSection);
		subscriptionHelper = new DialogQueue(this);
		// Must run after the select-all box and compose button are found, since it changes both.
		updateSelectAllState();
	}
	
	/**
	 * Dialogs 1 to 5 are built here with empty messages, which onPrepareDialog fills each time
	 * they are shown. Any other id goes to SubscriptionDialogs with the shared DialogQueue.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1: {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.dialog_title_multi_restore));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnKeyListener(new DeletedFormNoKeyListener(this));
			progressDialog.setOnKeyListener(new DeletedFormKeyDelegate(this));
			dialog = progressDialog;
		}
			break;

		case 3: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_inbox_folder_full)
					.setMessage("")
					.setPositiveButton(R.string.dialog_button_ok, null);
			dialog = alertDialog.create();
		}
			break;
		case 4: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_inbox_folder_full)
				.setMessage("")
				.setPositiveButton(R.string.dialog_button_ok, null);
			dialog = alertDialog.create();
		}
			break;
		case 2: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title_restore))
					.setMessage("")
					.setPositiveButton(R.string.dialog_button_restore,
							new DeletedFormOkListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null);
			dialog = alertDialog.create();
		}
			break;
		case 5: {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_title_cancel_restore))
					.setMessage("")
					.setPositiveButton(R.string.dialog_button_restore,
							new DeletedFormRestoreListener(this))
					.setNegativeButton(R.string.dialog_button_cancel_request,
							new DeletedFormCancelListener(this))
					.setOnKeyListener(new DeletedFormBackKeyListener(this));
			dialog = alertDialog.create();
		}
			break;
		default:
			dialog = SubscriptionDialogs.getInstance().createDialog(this, id, subscriptionHelper);
            break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {

		// isFinishing is read before super.onDestroy, and the adapter's cursor is closed only when
		// the activity is really finishing.
		boolean finishing = isFinishing();

		super.onDestroy();

		cancelPendingMessages();
		cancelSeekMessages();
		if (finishing && mAdapter != null) {
			Cursor c = getAdapter().getCursor();
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	/**
	 * Rebuilds the checked ids from the ListView after each toggle so that the button and box
	 * follow the list.
	 */
	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
		checkedIds = getCheckedIds();
		updateRestoreButton();
		updateSelectAllState();
	}

	/**
	 * A selected row whose summary is hidden or whose name is empty scrolls its name as a marquee.
	 * The previously selected row goes back to end-ellipsis.
	 */
	@Override
	public void onItemSelected(AdapterView av, View v, int position, long id) {
		if (selectedHolder != null) {
			selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
			selectedHolder = null;
		}

		ListItemHolder holder = (ListItemHolder) v.getTag();
		if (!holder.summaryText.isShown()
				|| TextUtils.isEmpty(holder.nameText.getText())) {
			holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		} else {
			holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
		}
		selectedHolder = holder;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		updateRestoreButton();
		updateSelectAllState();
	}

	@Override
	public void onNothingSelected(AdapterView av) {
		if (selectedHolder != null) {
			selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
			selectedHolder = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelPendingMessages();
		cancelSeekMessages();

		// When leaving for good from directory 1, every listed record has its sending resumed.
		// This pairs with the suspendSend calls in onResume.
		if (isFinishing()) {
			if (vnoteDir == 1 && mAdapter != null) {
				int listSize = mAdapter.getCount();
				IntRef result = new IntRef((byte) 0);

				for(int i = 0; i < listSize; i++) {
					int recordId = (int) mAdapter.getItemId(i);
					VnotesServiceManager.getInstance().resumeSend(recordId, vnoteDir);

					if (result.value != 0) {
						DebugLog.logError(6, "VnoteResumeSend " + recordId +
								"failed with error:"+ result.value);
					}
				}
			} 
		} else {
			// Clear the activity reference
			VnoteManager.getInstance().setActivity((Activity) null, 0);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		// Progress always opens at 1 of totalSelected; handleMessage advances the count later.
		case 1: {
			((ProgressDialog) dialog).setMessage(VnoteManager.formatQuantityString(
					getApplicationContext(), 
					R.plurals.dialog_message_multi_restore, 
					totalSelected,
					1,
					totalSelected));

		}
			break;
		case 5: {
			// With nothing restored yet, a fixed "none" string replaces the count message.
			String message = restoreCount > 0 ? VnoteManager.formatQuantityString(
					getApplicationContext(), 
					R.plurals.dialog_message_multi_restore_cancel, 
					totalSelected, 
					restoreCount,
					totalSelected)
										: getString(R.string.dialog_message_multi_restore_cancel_none);

			((AlertDialog) dialog).setMessage(message);

		}
			break;
		case 2: {
			// The restore confirmation resets the counters and sizes the plural from the current
			// checked ids, so checkedIds must not be null here.
			restoreCount = 0;
			totalSelected = checkedIds.size();

			String msgString = VnoteManager.getQuantityString(this, R.plurals.dialog_restore_inbox, totalSelected);
			((AlertDialog) dialog).setMessage(msgString);
		}
			break;
		case 4: {
			totalSelected = checkedIds.size();
			String message = VnoteManager.getQuantityString(this, R.plurals.dialog_message_inbox_folder_full_to_restore, totalSelected);
			((AlertDialog) dialog).setMessage(message);
		}
			break;
		case 3:{
			String message = VnoteManager.formatQuantityCount(this, 
																R.plurals.dialog_message_inbox_folder_full_restore_incomplete,
																remainingCount
															);
			((AlertDialog) dialog).setMessage(message);										
		}
			break;
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Overwrites checkedIds from the bundle after onCreate ran, replacing any list retained across
	 * the configuration change.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		vnoteDir = savedState.getInt("vnotedir");
		useFilter = savedState.getBoolean("usefilter");
		restoreCount = savedState.getInt("restorecount");
		totalSelected = savedState.getInt("totalselected");
		mDirId = vnoteDir;
		checkedIds = savedState.getIntegerArrayList("checkedlist");


	}

	/**
	 * Registers this activity with mode 1, rebuilds the cursor and adapter, and reapplies checks.
	 * onRequestFinished then runs reloadCursor a second time.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		VnoteManager.getInstance().setActivity(this, 1);

		DebugLog.logInfo(6, "populating list");

		reloadCursor();
		
		 if (mAdapter == null) {
			mAdapter = new VnoteCursorAdapter(
					this, 
					R.layout.vnotes_inbox_list_item_checked, 
					VnoteManager.getVnoteCache(vnoteDir),
					vnoteDir, 
					true);
			setListAdapter(mAdapter);
			
		} else {
			getAdapter().setCursor(mCursor);
	
		}
		updateSelectAllState();
		restoreCheckedState();
		onRequestFinished();
		
		// For directory 1 every listed record has its sending suspended while the form is shown;
		// onPause resumes them when finishing.
		if (vnoteDir == 1 && mAdapter != null) {
			IntRef result = new IntRef((byte) 0);
			int listSize = mAdapter.getCount();
			
			for(int i = 0; i < listSize; i++) {
				int recordId = (int) mAdapter.getItemId(i);
				VnotesServiceManager.getInstance().suspendSend(recordId, vnoteDir);

				if (result.value != 0) {
					DebugLog.logError(6, "VnoteSuspendSend " + recordId +
								"failed with error:"+ result.value);
				}
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// checkedIds is filled from getCheckedIds() whether or not it was null. The null guard
		// above has no further effect.
		if (checkedIds == null) {
			checkedIds = new ArrayList();
		}
		
		checkedIds = getCheckedIds();
		return checkedIds;
	}

	/**
	 * Uses the same keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedState) {
		savedState.putInt("vnotedir", vnoteDir);
		savedState.putBoolean("usefilter", useFilter);
		savedState.putInt("restorecount", restoreCount);
		savedState.putInt("totalselected", totalSelected);
		savedState.putIntegerArrayList("checkedlist", checkedIds);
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
