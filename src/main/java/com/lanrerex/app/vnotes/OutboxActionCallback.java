/*
 * Drives the outbox's contextual action bar for multi-selection. onPrepareActionMode installs a
 * custom title and check-all button and stores them, with the mode, on the outbox.
 * onItemCheckedStateChanged keeps the count and button icon in step, and onDestroyActionMode
 * clears the stored mode. The super calls keep the shared form's action-mode flag and item states
 * updated.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

final class OutboxActionCallback extends VnoteMultiChoiceListener {
	final CM_VnoteOutbox outbox;
	final ListView listView;

	OutboxActionCallback(CM_VnoteOutbox outbox, ListView listView) {
		super(outbox);
		this.outbox = outbox;
		this.listView = listView;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menu_delete_cab_outbox:
			// Delete asks for confirmation through dialog 8 and keeps the mode open, while any
			// other item ends the mode.
			outbox.showDialog(8);
			handled = true;
			break;
		default:
			mode.finish();
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.outbox_menu_cab, menu);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		outbox.actionMode = null;
	}

	@Override
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		outbox.titleText.setText(new StringBuffer().append(listView.getCheckedItemCount()).append(" " + outbox.getString(R.string.selected)).toString());
		// The check-all icon appears only when every row is checked, for example 4 of 4; 3 of 4
		// shows uncheck-all.
		if (listView.getCheckedItemCount() == listView.getCount()) {
			outbox.deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_check_all, 0, 0, 0);
		} else {
			outbox.deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_uncheck_all, 0, 0, 0);
		}
		// Checking the row whose id equals provisionMessageId opens dialog 9 and forces the
		// uncheck-all icon whatever the count.
		if (id == outbox.provisionMessageId) {
			outbox.showDialog(9);
			outbox.deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_uncheck_all, 0, 0, 0);
		}
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);
		outbox.actionMode = mode;
		mode.setCustomView(View.inflate(outbox.getApplicationContext(), R.layout.check_all_layout, null));
		outbox.titleText = (TextView) mode.getCustomView().findViewById(R.id.titleCheckAll);
		outbox.deleteButton = (Button) mode.getCustomView().findViewById(R.id.checkAllCAB);
		outbox.deleteButton.setOnClickListener(new OutboxCheckAllListener(this, mode));
		// With no rows checked the title keeps the layout's own text.
		if (listView.getCheckedItemCount() > 0) {
			outbox.titleText.setText(new StringBuffer().append(listView.getCheckedItemCount()).append(" " + outbox.getString(R.string.selected)).toString());
		}
		// Returning false tells the framework the menu was not changed.
		return false;
	}
}
