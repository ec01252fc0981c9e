/*
 * Handles the action bar's check-all button. When every row is already checked, it restores the
 * check-all icon and ends the action mode, which clears the selection. Otherwise it checks each
 * row in turn.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.View;

final class OutboxCheckAllListener implements View.OnClickListener {
	final OutboxActionCallback callback;
	final ActionMode mode;

	OutboxCheckAllListener(OutboxActionCallback callback, ActionMode mode) {
		super();
		this.callback = callback;
		this.mode = mode;
	}

	@Override
	public final void onClick(View view) {
		int index = 0;
		if (callback.listView.getCheckedItemCount() == callback.listView.getCount()) {
			callback.outbox.deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_check_all, 0, 0, 0);
			mode.finish();
		} else {
			for (; index < callback.listView.getCount(); index++) {
				callback.listView.setItemChecked(index, true);
			}
		}
	}
}
