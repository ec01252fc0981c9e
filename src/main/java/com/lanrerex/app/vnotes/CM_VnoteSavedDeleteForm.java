/*
 * Shows the saved vnotes (directory 5) as a multi-select list and deletes the chosen ones one at a
 * time. The delete button opens a confirmation dialog. Once confirmed, finishDeleteDialog turns
 * the checked ids into a queue and starts a chain of handler messages. Each message in
 * handleMessage removes the head id, deletes that vnote and posts the next message;
 * cancelRequested is checked at each step. The checked ids survive recreation through the retained
 * non-configuration object and the saved-state bundle, and onResume re-checks rows by matching
 * those ids to the adapter's item ids after reloading the cursor.
 */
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.logging.Logger;

import java.util.ArrayList;

/**
 * Activity that lists saved vnotes with checkboxes and runs a cancellable, handler-driven delete
 * of the checked items while showing progress and confirmation dialogs.
 */
public class CM_VnoteSavedDeleteForm extends CM_VnoteLazyLoadForm
implements
DialogInterface.OnCancelListener,
View.OnClickListener,
AbsListView.OnScrollListener,
AdapterView.OnItemClickListener,
AdapterView.OnItemSelectedListener,
ActivityStateListener {

	/**
	 * Created by onCreateDialog(1) and set back to null by closeDialogs; handleMessage updates its
	 * text only while it is showing.
	 */
	ProgressDialog progressDialog;
	private Button deleteButton, cancelButton;
	private CheckBox toggleSelection;
	/**
	 * Comes from the extras or the saved bundle and falls back to 5; the delete button only acts
	 * when it is 5.
	 */
	private int vnoteDir;
	private boolean useFilter;
	/**
	 * Number of vnotes deleted in the current run; finishDeleteDialog resets it to 0, and dialog 7
	 * reports it.
	 */
	int deleteCount = 0;
	/**
	 * Set by cancelDeleteForm and read at the start of each delete step, so a cancel takes effect
	 * on the next message rather than part-way through a deletion.
	 */
	boolean cancelRequested = false;

	private int sortOrder = 0;
	/**
	 * Raw list of Integer vnote ids; during a delete run it is the work queue, and its head is
	 * removed after each deletion.
	 */
	ArrayList checkedIds = null;
	private ListItemHolder selectedHolder;
	private DialogQueueManager dialogHelper;
	private ImageButton composeSection;

	/**
	 * Set in onCreate and cleared in onDestroy only when the activity is finishing, so it still
	 * points at this activity across a configuration-change destroy.
	 */
	private static CM_VnoteSavedDeleteForm instance = null;


	public static CM_VnoteSavedDeleteForm getInstance() {
		return instance;
	}


	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sort order is read before the first query so the list opens in the current order.
		sortOrder = VnoteManager.getInstance().getSortOrder();
		mDirId = 5;
		// The theme is applied before super.onCreate and setContentView so the views are inflated
		// with it.
		VnoteUtils.applyTheme((Context) this);
		super.onCreate(savedInstanceState);

		instance = this;

		dialogHelper = new DialogQueueManager(this);
		setContentView(R.layout.vnotes_delete_form);
		Bundle extras;
		// A fresh launch reads the intent extras; a recreated activity reads the same keys that
		// onSaveInstanceState wrote.
		if (savedInstanceState == null) {
			extras = getIntent().getExtras();
		} else {
			extras = savedInstanceState;
		}

		if (extras != null) {
			vnoteDir = extras.getInt("vnotedir");

			useFilter = extras.getBoolean("usefilter");
			deleteCount = extras.getInt("deletecount");
			totalSelected = extras.getInt("totalselected");

		} else {
			Logger.logInfo(6,
					"Could not get extras bundle");

			vnoteDir = 5;
		}

		listView = getListView();

		listView.setFocusable(true);

		// Multiple-choice mode makes the ListView track checked positions, which onClick reads
		// through getCheckedItemPositions.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		listView.setOnItemSelectedListener(this);

		listView.setOnItemClickListener(this);

		deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		deleteButton.setText(R.string.btn_delete);

		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		cancelButton.setText(R.string.btn_cancel);

		// Null on first launch; after a configuration change it holds the list returned by
		// onRetainNonConfigurationInstance. onRestoreInstanceState runs after onCreate and can
		// replace it from the bundle.
		checkedIds = (ArrayList) getLastNonConfigurationInstance();

		VnoteCache vnoteCursor = VnoteManager.getVnoteCache(5);

		// Only the ids are loaded into the shared cache for directory 5, and the cursor is closed
		// once the cache holds them.
		Cursor cursor = getContentResolver().query(
				VnotesUris.VNOTES_EXTERNAL_URI, ID_PROJECTION,
				buildSelection(), null, getSortOrder(sortOrder));

		if (cursor != null) {
			vnoteCursor.loadIds(cursor);

			cursor.close();

			mAdapter = new VnoteCursorAdapter(this,
					R.layout.vnotes_inbox_list_item_checked, vnoteCursor,
					5, true);

			setListAdapter(mAdapter);
		}

		listView.setOnScrollListener(this);
		listView.setFastScrollEnabled(false);
		updateDeleteButton();

		View titleSection = findViewById(R.id.TitleSection);
		speakerController = new FolderDropDownController(this, titleSection,
				vnoteDir);

		toggleSelection = (CheckBox) findViewById(R.id.toggleSelection);
		composeSection = (ImageButton) findViewById(R.id.ComposeSection);

		// Decides whether the select-all checkbox or the compose button is visible, based on the
		// row count.
		refreshVisibleItems();
	}

	@Override
	protected void onDestroy() {
		// Read before super.onDestroy so the cursor is closed and the static reference cleared
		// only on a real finish.
		boolean finishing = isFinishing();
		super.onDestroy();
		// Drops any pending delete step so no deletion runs after the activity is destroyed.
		cancelDeleteMessages();
		cancelSeekMessages();
		if (finishing) {

			if (mAdapter != null) {

				Cursor adapterCursor = getAdapter().getCursor();

				if (adapterCursor != null) {
					if (!adapterCursor.isClosed()) {
						adapterCursor.close();
					}
				}
			}

			instance = null;
		}
	}

	private void cancelDeleteMessages() {
		// The progress dialog is closed only when a delete step was still pending.
		if (handler != null && handler.hasMessages(1)) {
			handler.removeMessages(1);
			closeDialogs();
		}
	}

	final void closeDialogs() {
		if (progressDialog != null) {
			// removeDialog discards the managed dialog, so the next showDialog(1) builds a new one
			// through onCreateDialog.
			removeDialog(1);
			progressDialog = null;
		}
	}

	// starts deleting the checked items one by one through the handler
	static void finishDeleteDialog(CM_VnoteSavedDeleteForm form) {
		form.cancelRequested = false;
		// The current selection becomes the delete queue, and totalSelected is fixed from its size
		// for the "n of total" progress text.
		form.checkedIds = form.getCheckedIds();
		form.totalSelected = form.checkedIds.size();
		form.deleteCount = 0;
		form.showDialog(1);
		Message message = Message.obtain();
		message.what = 1;
		// The first step runs 1.5 s after the progress dialog is requested; each later step
		// follows 10 ms after the previous one.
		form.handler.sendMessageDelayed(message, 1500L);
	}

	static boolean cancelDeleteForm(CM_VnoteSavedDeleteForm form) {
		// Only raises the flag; the delete chain sees it on its next message.
		form.cancelRequested = true;
		return true;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// The cancel branch runs only while ids remain. Example: with 5 selected and 2
			// deleted, deleteCount 2 < 5, so dialog 7 reports 2 of 5; with an empty queue the run
			// finishes normally instead.
			if (cancelRequested && checkedIds.size() > 0) {
				if (handler != null && handler.hasMessages(1)) {
					handler.removeMessages(1);
				}
				closeDialogs();
				cancelRequested = false;
				if (deleteCount < totalSelected) {
					showDialog(7);
					break;
				}
				refreshAfterDelete();
				break;
			}
			// Each step sets the progress text to deleteCount+1 of totalSelected before deleting.
			// Example: with 3 ids it shows 1, 2 and 3 of 3, and the fourth message finds the queue
			// empty.
			if (checkedIds.size() > 0) {
				if (progressDialog != null && progressDialog.isShowing()) {
					String progress = VnoteManager.formatQuantityString(
							getApplicationContext(),
							R.plurals.dialog_message_multi_delete,
							totalSelected, deleteCount + 1, totalSelected);
					progressDialog.setMessage(progress);
				}
				int vnoteId = (Integer) checkedIds.get(0);
				VnoteUtils.deleteVnoteForDir(getApplicationContext(), vnoteId, 5);
				checkedIds.remove(0);
				deleteCount++;
				Message next = Message.obtain();
				next.what = 1;
				handler.sendMessageDelayed(next, 10L);
				break;
			}
			// Queue exhausted: close the progress dialog, reload the list and uncheck everything.
			closeDialogs();
			int currentDir = vnoteDir;
			if (getAdapter().getCursor() != null) {
				Logger.logDebug(6,
						"requerying delete form list started");
				onRequestFinished();
				Logger.logDebug(6,
						"requerying delete form list ended");
			}
			clearCheckedItems();
			break;
		default:
			break;
		}
	}

	public final void closeForm() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Used as a flag: 1 as soon as any checked row has the tested bit set.
		int countLocked = 0;
		if (v == deleteButton) {
			// Only directory 5 is handled; any other value leaves the button with no effect.
			switch (vnoteDir) {
			case 5:
				SparseBooleanArray checkedItems = getListView()
						.getCheckedItemPositions();

				// Scans every adapter position and stops at the first checked row whose column 7
				// has bit 0x10 set. Example: a value of 0x12 gives 0x12 & 0x10 = 0x10 > 0, so
				// dialog 3 (locked message) opens instead of dialog 2.
				for (int i = 0; i < mAdapter.getCount(); i++) {

					if (checkedItems.get(i)) {
						Cursor curItem = (Cursor) mAdapter.getItem(i);

						if (curItem != null) {
							if ((curItem.getInt(7) & 0x10) > 0) {
								countLocked = 1;
								break;
							}
						}
					}
				}

				if (countLocked > 0) {
					showDialog(3);
				} else {
					showDialog(2);
				}
				break;
			}
		} else if (v == cancelButton) {
			onBackPressed();
		} else if (v == toggleSelection) {
			if (toggleSelection.isChecked()) {
				int count = mAdapter.getCount();
				for (int i = 0; i < count; i++) {
					getListView().setItemChecked(i, true);
				}
				// After every row is checked, checkedIds is re-read from the list so the delete
				// button and dialogs see the full selection.
				checkedIds = getCheckedIds();
				updateDeleteButton();
			} else {
				clearCheckedItems();
			}

		}

	}

	/**
	 * Clears every choice, then checks each position whose adapter id equals a stored id.
	 * Positions change after a reload, so matching by id is needed. Ids no longer in the list are
	 * skipped but stay in checkedIds.
	 */
	private void restoreCheckedItems() {
		getListView().clearChoices();
		if (checkedIds != null) {
			ListView lv = getListView();
			int checkedCount = checkedIds.size();
			int itemCount = mAdapter.getCount();
			int checked;
			int item;

			for (checked = 0; checked < checkedCount; checked++) {
				for (item = 0; item < itemCount; item++) {
					if (((Integer) checkedIds.get(checked)) == mAdapter
							.getItemId(item)) {

						lv.setItemChecked(item, true);
					}
				}
			}
		}
		refreshVisibleItems();
		updateDeleteButton();
	}

	private void clearCheckedItems() {

		// Every row is unchecked and checkedIds is replaced with an empty list, which disables the
		// delete button and unchecks the select-all box.
		int itemCount = mAdapter.getCount();
		for (int i = 0; i < itemCount; i++) {
			getListView().setItemChecked(i, false);
		}

		checkedIds = new ArrayList<Integer>();

		refreshVisibleItems();
		updateDeleteButton();
	}

	private void updateDeleteButton() {
		// A null or empty selection disables the button.
		if (checkedIds != null && checkedIds.size() > 0) {
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Reloads the list after a stopped run, updates the title count and re-checks the ids still
	 * left in checkedIds at their new positions.
	 */
	final void refreshAfterDelete() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				closeDialogs();
			}
		}

		if (getAdapter().getCursor() != null) {
			Logger.logDebug(6,
					"requerying delete form list started");

			onRequestFinished();

			Logger.logDebug(6,
					"requerying delete form list ended");
		}

		speakerController.setCount(mAdapter.getCount());

		restoreCheckedItems();
		updateDeleteButton();
	}

	private void refreshVisibleItems() {
		// With rows, the select-all box is shown and compose is hidden; with none, the reverse.
		// The click listener is attached and detached along with the box's visibility.
		int adapterCount = mAdapter.getCount();

		if (adapterCount > 0) {

			if (toggleSelection.getVisibility() != View.VISIBLE) {
				toggleSelection.setVisibility(View.VISIBLE);
				composeSection.setVisibility(View.GONE);

				toggleSelection.setOnClickListener(this);
			}

			// Select-all appears checked only when the id count equals the row count. Example: 4
			// rows with 4 ids checked shows it ticked, and 3 of 4 leaves it clear.
			if (checkedIds != null && checkedIds.size() == adapterCount) {
				toggleSelection.setChecked(true);
			} else {
				toggleSelection.setChecked(false);
			}
		} else {
			toggleSelection.setVisibility(View.GONE);
			toggleSelection.setOnClickListener(null);
			composeSection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onRequestFinished() {
		VnoteCache curAdapterCursor = VnoteManager.getVnoteCache(5);

		Cursor curCursor = getContentResolver().query(
				VnotesUris.VNOTES_EXTERNAL_URI, ID_PROJECTION,
				buildSelection(), null, getSortOrder(sortOrder));

		if (curCursor != null) {
			curAdapterCursor.loadIds(curCursor);

			curCursor.close();

			if (mAdapter == null) {
				mAdapter = new VnoteCursorAdapter(this,
						R.layout.vnotes_inbox_list_item_checked,
						curAdapterCursor, 5, true);
				setListAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
		loadCursor();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.logDebug(6, "dialog got canceled");
		// Cancelling the dialog drops the pending delete step, then the adapter's cursor is
		// requeried so deleted rows disappear.
		handler.removeMessages(1);

		if (getAdapter().getCursor() != null) {
			Logger.logDebug(6, "onCancel query started");
			getAdapter().getCursor().requery();
			Logger.logDebug(6, "onCancel query ended");
		}

		speakerController.setCount(mAdapter.getCount());

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing stops the delete chain, and onResume does not restart it; the remaining ids stay
		// in checkedIds and are re-checked there.
		cancelDeleteMessages();
		cancelSeekMessages();
		if (progressDialog != null && progressDialog.isShowing()) {
			closeDialogs();
		}

		// Unregisters this activity; onResume registers it again with 16.
		VnoteManager.getInstance().setActivity((Activity) null, 0);
	}

	/**
	 * First position shown in the progress text when dialog 1 is prepared before any step has
	 * updated it.
	 */
	private static final int DELETE_COUNT = 1;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogHelper.attachDialog(id, dialog);

		switch (id) {
		case 2:
			// Dialogs 2 and 3 take the count from the current selection so their plurals match it;
			// dialogs 4 and 5 reuse the existing totalSelected.
			totalSelected = checkedIds.size();

			AlertDialog deleteDialog = (AlertDialog) dialog;

			deleteDialog.setTitle(VnoteManager.getQuantityString(
					this, R.plurals.dialog_title_delete_message,
					totalSelected));

			deleteDialog.setMessage(VnoteManager
					.getQuantityString(this,
							R.plurals.permanently_delete_message_from_saved,
							totalSelected));

			deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
					VnoteManager.getQuantityString(this,
							R.plurals.dialog_title_delete_message,
							totalSelected));
			deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
					R.string.dialog_button_cancel);

			break;

		case 3:
			totalSelected = checkedIds.size();

			((AlertDialog) dialog).setMessage(VnoteManager
					.getQuantityString(this,
							R.plurals.dialog_message_permanently_delete_locked,
							totalSelected));
			break;

		case 4:
			((AlertDialog) dialog).setMessage(VnoteManager
					.getQuantityString(this,
							R.plurals.dialog_message_permanently_delete_unheard,
							totalSelected));
			break;

		case 5:
			((AlertDialog) dialog)
			.setMessage(VnoteManager
					.getQuantityString(
							this,
							R.plurals.dialog_message_permanently_delete_locked_and_unheard,
							totalSelected));
			break;

		case 6:
			((AlertDialog) dialog).setMessage(getString(R.string.dialog_message_permanently_delete_locked_and_unheard_message));
			break;

		case 7:
			// With no deletions yet, a fixed "none deleted" string is used instead of the "n of
			// total" plural.
			String message = deleteCount > 0 ? VnoteManager
					.formatQuantityString(this.getApplicationContext(),
							R.plurals.dialog_message_multi_delete_cancel,
							totalSelected, deleteCount, totalSelected) : this
							.getString(R.string.dialog_message_multi_delete_cancel_none);
			((AlertDialog) dialog).setMessage(message);
			break;

		// With no break, this case continues into default, so the shared dialog manager also
		// prepares the progress dialog.
		case 1:
			// normally processed in handler, but dialog could be put on
			// sleep/painted after the handler, but before the dialog is
			// created, so that dialog doesn't exist on iteration

			message = VnoteManager.formatQuantityString(
					this.getApplicationContext(),
					R.plurals.dialog_message_multi_delete, totalSelected,
					DELETE_COUNT, totalSelected);
			((ProgressDialog) dialog).setMessage(message);
		default:

			VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);

			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the manager; onPause clears it.
		VnoteManager.getInstance().setActivity(this, 16);
		Logger.logInfo(6, "populating list");
		loadCursor();

		// The adapter is still null here only if the query in onCreate returned no cursor.
		if (mAdapter == null) {
			mAdapter = new VnoteCursorAdapter(this,
					R.layout.vnotes_inbox_list_item_checked,
					VnoteManager.getVnoteCache(5),
					5, true);
			setListAdapter(mAdapter);
		} else {
			getAdapter().setCursor(mCursor);
		}

		// Rows may have moved after the reload, so the checks are re-applied by id.
		restoreCheckedItems();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the same keys onSaveInstanceState writes, including the checked-id list,
		// which replaces any retained list.
		vnoteDir = savedInstanceState.getInt("vnotedir");
		useFilter = savedInstanceState.getBoolean("usefilter");
		deleteCount = savedInstanceState
				.getInt("deletecount");

		totalSelected = savedInstanceState
				.getInt("totalselected");

		checkedIds = savedInstanceState
				.getIntegerArrayList("checkedlist");

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (checkedIds == null) {
			checkedIds = new ArrayList<Integer>();
		}

		// The list's current checks are handed back through getLastNonConfigurationInstance in the
		// next onCreate.
		checkedIds = getCheckedIds();

		return checkedIds;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("vnotedir", vnoteDir);
		outState.putBoolean("usefilter", useFilter);
		outState.putInt("deletecount", deleteCount);

		outState.putInt("totalselected", totalSelected);

		outState.putIntegerArrayList("checkedlist", checkedIds);

	}

	/**
	 * Size of the current selection or run, used as the count in every delete plural.
	 */
	int totalSelected = 0;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the progress dialog; ids 2 to 7 are confirmation dialogs, each with its own
		// positive-button listener. Id 146 returns null, and any other id comes from the shared
		// dialog manager.
		AlertDialog dialog = null;

		switch (id) {
		case 1:
			progressDialog = new ProgressDialog(this);
			progressDialog
			.setTitle(getString(R.string.dialog_title_multi_delete));
			progressDialog.setIndeterminate(true);
			progressDialog
			.setOnKeyListener(new DeleteFormIgnoreKeyListener(this));

			// A dialog holds a single key listener, so this call replaces the one set just above.
			progressDialog
			.setOnKeyListener(new DeleteFormKeyListener(this));

			dialog = progressDialog;
			break;
		case 2:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormPositiveListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormNegativeListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).create();
			break;
		case 4:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormNeutralListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).create();
			break;

		case 5:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormCancelListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).create();
			break;

		case 6:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormDismissListener(this))
					.setNegativeButton(R.string.dialog_button_cancel, null).create();
			break;
		// Unlike dialogs 2 to 6, both buttons have listeners, plus a key listener.
		case 7:
			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_title_cancel_delete))
			.setMessage("")
			.setPositiveButton(R.string.dialog_button_delete,
					new DeleteFormProgressListener(this))
					.setNegativeButton(R.string.dialog_button_cancel_request,
							new DeleteFormRefreshListener(this))
							.setOnKeyListener(new DeleteFormBackKeyListener(this)).create();
			break;

		case 146:
			break;
		default:
			dialog = (AlertDialog) VnoteDialogManager.getInstance()
			.createDialog(this, id, dialogHelper);
			break;
		}

		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		updateDeleteButton();
		refreshVisibleItems();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// checkedIds is re-read from the list on each click so the button state, the select-all
		// box and later dialogs use the current selection.
		checkedIds = getCheckedIds();
		updateDeleteButton();
		refreshVisibleItems();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// The previously selected row goes back to end ellipsis before the new one is styled.
		if (selectedHolder != null) {
			selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
			selectedHolder = null;
		}

		// the selected row's title scrolls unless the status view is shown
		// next to a non-empty title
		ListItemHolder holder = (ListItemHolder) view.getTag();
		if (holder.summaryText.isShown()
				&& !TextUtils.isEmpty(holder.nameText.getText())) {
			holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			holder.nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		}
		// Kept so the next selection change or onNothingSelected can restore its ellipsis.
		selectedHolder = holder;
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		if (selectedHolder != null) {
			selectedHolder.nameText.setEllipsize(TextUtils.TruncateAt.END);
			selectedHolder = null;
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (speakerController != null) {
			// Passes the new orientation on to the title-section controller.
			speakerController.updateOrientation(newConfig.orientation);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A fade transition is applied after the back handling finishes the activity.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

	}

	private void loadCursor() {
		// Picks up a sort order changed elsewhere so the next query uses it.
		int curSort = VnoteManager.getInstance().getSortOrder();
		if (curSort != sortOrder) {
			sortOrder = curSort;
		}

		// The previous row cursor is closed before being replaced.
		if (mCursor != null) {
			if (!mCursor.isClosed()) {
				mCursor.close();
			}
			mCursor = null;
		}

		// Row data comes from the joined URI with a fixed selection for directory 5 and
		// non-deleted records; the result is not checked for null before getCount.
		mCursor = getContentResolver()
				.query(VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI,
						VNOTE_PROJECTION,
						"dir_id=5 AND _id=record_id AND file_type!=2 AND is_deleted=0",
						null, getSortOrder(sortOrder));

		int size = mCursor.getCount();

		// The adapter gets the new cursor, recomputes its page size and reloads, and the title
		// count uses the cursor's row count.
		getAdapter().setCursor(mCursor);
		getAdapter().loadPageSize();

		getAdapter().requestReload();
		speakerController.setCount(size);
		refreshVisibleItems();
	}

}
