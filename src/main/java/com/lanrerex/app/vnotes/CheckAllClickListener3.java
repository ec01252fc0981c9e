/*
 * Handles clicks on the action mode's check-all button. When every list row is already checked, it
 * sets the check-all icon and ends the action mode; otherwise it checks every row.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.View;

final class CheckAllClickListener3 implements View.OnClickListener {

	final SavedActionModeCallback owner;
	final ActionMode actionMode;

	CheckAllClickListener3(SavedActionModeCallback owner, ActionMode actionMode) {
		this.actionMode = actionMode;
		this.owner = owner;
	}

	public void onClick(View v) {
		// With an empty list both counts are 0, so a click ends the mode instead of checking rows.
		if(owner.host.voicemailList.getCheckedItemCount()==owner.host.voicemailList.getCount()){
			owner.host.actionButton.setCompoundDrawablesWithIntrinsicBounds(
					VnoteManager.getInstance().getResourceIdAttr(owner.host,94,R.drawable.ic_action_check_all), 0, 0, 0);
			actionMode.finish();
		}else{
			for (int i = 0; i < owner.host.voicemailList.getCount(); i++) {
				owner.host.voicemailList.setItemChecked(i, true);
			}
		}
	}
}
