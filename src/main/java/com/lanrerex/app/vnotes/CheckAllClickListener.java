package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.View;
import android.widget.Button;

/**
 * Toggle behind the action mode's check-all button: when every list row is already checked it
 * restores the check-all icon and finishes the action mode, otherwise it checks each row and shows
 * the uncheck-all icon.
 */
final class CheckAllClickListener implements View.OnClickListener {
	CheckAllClickListener(DeletedFolderActionModeCallback owner, ActionMode mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}
	
	public final void onClick(View view) {
		// Equal counts means all rows are checked; an empty list also matches (0 == 0), so the
		// click just finishes the mode.
		if(this.owner.folder.listView.getCheckedItemCount() == this.owner.folder.listView.getCount()) {
			Button button = this.owner.folder.actionButton;
			VnoteManager.getInstance();
			button.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getResourceIdAttr(this.owner.folder, 94, R.drawable.ic_action_check_all), 0, 0, 0);
			this.mode.finish();
		}
		else {
			int i;
			for(i = 0; i < this.owner.folder.listView.getCount(); ++i) {
				// The icon is reset once per row inside the loop; the end state is the uncheck-all
				// drawable.
				Button button = this.owner.folder.actionButton;
				VnoteManager.getInstance();
				button.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getResourceIdAttr(this.owner.folder, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
				this.owner.folder.listView.setItemChecked(i, true);
			}
		}
	}

	final DeletedFolderActionModeCallback owner;

	final ActionMode mode;
}
