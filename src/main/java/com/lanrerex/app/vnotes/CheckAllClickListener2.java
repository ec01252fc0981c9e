/*
 * Handles the check-all button that the outbox action mode shows, reading and changing the checked
 * state of the owner's list view.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.View;

final class CheckAllClickListener2 implements View.OnClickListener {
	final OutboxMultiChoiceListener owner;
	final ActionMode actionMode;
	CheckAllClickListener2(OutboxMultiChoiceListener owner, ActionMode actionMode) {
		this.owner = owner;
		this.actionMode = actionMode;
	}
	@Override
	public final void onClick(View v) {
		int i = owner.listView.getCheckedItemCount();
		// If every row is already checked, the button works as a toggle off: it sets the check-all
		// icon and ends the action mode. Otherwise it checks each row in turn.
		if (i == owner.listView.getCount()) {
			owner.outbox.actionButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getResourceIdAttr(owner.outbox, 94, R.drawable.ic_action_check_all), 0, 0, 0);
			actionMode.finish();
		} else {
			for (int j = 0; j < owner.listView.getCount(); j++) {
				owner.listView.setItemChecked(j, true);
			}
		}
	}
}
