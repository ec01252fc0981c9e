/*
 * Contextual action-mode callback for the deleted-items list: it builds the custom check-all
 * header, keeps the selected count, icon and the form's pending id list in step with each check
 * change, and on menu actions either asks to delete or starts a restore. It writes several fields
 * of the form (actionMode, statusText, actionButton, pendingIds), so the form reads UI and
 * selection state set here. The restoreRequested flag decides at teardown whether pending ids
 * survive the mode.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

final class DeletedFolderActionModeCallback extends MultiChoiceCallbackBase {
	DeletedFolderActionModeCallback(CM_DeletedFolderForm folder) {
		super(folder);
		this.restoreRequested = false;
		this.folder = folder;
	}
	
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
			// Delete only shows dialog 11; the action mode stays open.
			case R.id.delete_items_cab: {
				this.folder.showDialog(11);
				handled = true;
				break;
			}
			case R.id.restore_to_inbox_cab: {
				// The inbox holds at most 150 items
				if(VnoteUtils.countVnotesInDir(this.folder.getApplicationContext(), 3) >= 150) {
					// With 150 or more items, handled stays false and the mode remains open, so
					// the selection is kept.
					this.folder.showDialog(9);
					break;
				}
				
				this.folder.checkPendingItems();
				// Set before finish, because finishing leads to onDestroyActionMode, which empties
				// pendingIds unless this flag is true.
				this.restoreRequested = true;
				mode.finish();
				handled = true;
				break;
			}
			default: {
				// Unknown items close the mode and report the click as unhandled.
				mode.finish();
				break;
			}
		}
		
		return handled;
	}
	
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.restoreRequested = false;
		mode.getMenuInflater().inflate(R.menu.deleted_menu_cab, menu);
		return true;
	}
	
	public final void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		this.folder.actionMode = null;
		// Closing the mode without a restore discards the selection; removeAll with itself as
		// argument empties the collection.
		if(!this.restoreRequested && this.folder.pendingIds != null) {
			this.folder.pendingIds.removeAll(this.folder.pendingIds);
		}
	}
	
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		this.folder.statusText.setText(new StringBuffer().append(this.folder.listView.getCheckedItemCount()).append(" " + this.folder.getString(R.string.selected)).toString());
		this.folder.actionButton.setText(R.string.check_all);
		if(this.folder.listView.getCheckedItemCount() == this.folder.listView.getCount()) {
			Button button = this.folder.actionButton;
			VnoteManager.getInstance();
			button.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getResourceIdAttr(this.folder, 94, R.drawable.ic_action_check_all), 0, 0, 0);
		}
		else {
			Button button = this.folder.actionButton;
			VnoteManager.getInstance();
			button.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getResourceIdAttr(this.folder, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
		}
		
		// Re-read after every change so pendingIds always matches the current checked set.
		this.folder.pendingIds = this.folder.getCheckedIds();
	}
	
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);
		this.folder.actionMode = mode;
		Context context = this.folder.getApplicationContext();
		VnoteManager.getInstance();
		mode.setCustomView(View.inflate(context, VnoteManager.getResourceIdAttr(this.folder, 148, R.layout.check_all_layout), null));
		this.folder.statusText = ((TextView)mode.getCustomView().findViewById(R.id.titleCheckAll));
		this.folder.actionButton = ((Button)mode.getCustomView().findViewById(R.id.checkAllCAB));
		this.folder.actionButton.setOnClickListener(new CheckAllClickListener(this, mode));
		// The count text is set here only for a non-empty selection; otherwise the layout's own
		// title stays.
		if(this.folder.listView.getCheckedItemCount() > 0) {
			this.folder.statusText.setText(new StringBuffer().append(this.folder.listView.getCheckedItemCount()).append(" " + this.folder.getString(R.string.selected)).toString());
		}
		
		// Returns false, reporting that the menu itself was not changed.
		return false;
	}

	/**
	 * True only after a restore was launched; cleared when each new action mode is created.
	 */
	private boolean restoreRequested;

	final CM_DeletedFolderForm folder;
}
