/*
 * Drives the outbox list's multi-select action mode. It inflates the delete menu, places a custom
 * title and a check-all button in the mode, and updates both as rows are checked. The outbox's
 * actionMode, titleView and actionButton fields are shared state: onPrepareActionMode sets them,
 * and onItemCheckedStateChanged and CheckAllClickListener2 read them. So onPrepareActionMode has
 * to run before either of those touches them.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

final class OutboxMultiChoiceListener extends MultiChoiceCallbackBase {
	final ListView listView;
	final CM_VnoteOutbox outbox;
	OutboxMultiChoiceListener(CM_VnoteOutbox activity, ListView listView) {
		super(activity);
		this.outbox = activity;
		this.listView = listView;
	}
	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_delete_cab_outbox:
			outbox.showDialog(CM_VnoteOutbox.DIALOG_DELETE_OUTBOX_ID);
			break;
		// Any other item counts as unhandled and also ends the action mode.
		default:
			handled = false;
			mode.finish();
			break;
		}
		return handled;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.outbox_menu_cab, menu);
		return true;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		// The base call lets the form open its menu again. Clearing actionMode drops the outbox's
		// reference to the mode that just ended.
		super.onDestroyActionMode(mode);
		outbox.actionMode = null;
	}

	@Override
	public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The title is the checked count followed by the selected string, for example 3 followed
		// by that string. The icon shows check-all only when every row is checked (5 of 5) and
		// uncheck-all otherwise (4 of 5).
		outbox.titleView.setText(listView.getCheckedItemCount() + " " + outbox.getString(R.string.selected));
		outbox.actionButton.setText(R.string.check_all);
		if (listView.getCheckedItemCount() == listView.getCount()) {
			outbox.actionButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getResourceIdAttr(outbox, 94, R.drawable.ic_action_check_all), 0, 0, 0);
		} else {
			outbox.actionButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getResourceIdAttr(outbox, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
		}

		// Any state change on the provision message row, checked or unchecked, shows the
		// cannot-delete dialog. It also forces the uncheck-all icon, replacing the icon set above
		// even when every row is checked.
		if (id == outbox.provisionMessageId) {
			outbox.showDialog(CM_VnoteOutbox.DIALOG_DONT_DELETE_PROVISION_ID);
			outbox.actionButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getResourceIdAttr(outbox, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
		}
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		super.onPrepareActionMode(mode, menu);
		outbox.actionMode = mode;
		// Each prepare inflates a fresh custom view. titleView and actionButton are therefore
		// replaced with views from the new layout and given a new click listener.
		mode.setCustomView(View.inflate(outbox.getApplicationContext(), VnoteManager.getInstance().getResourceIdAttr(outbox, 148, R.layout.check_all_layout), null));
		outbox.titleView = (TextView) mode.getCustomView().findViewById(R.id.titleCheckAll);
		outbox.actionButton = (Button) mode.getCustomView().findViewById(R.id.checkAllCAB);

		outbox.actionButton.setOnClickListener(new CheckAllClickListener2(this, mode));
		// With nothing checked, the title keeps the layout's default text.
		if (listView.getCheckedItemCount() > 0) {
			outbox.titleView.setText(listView.getCheckedItemCount() + " " + outbox.getString(R.string.selected));
		}
		// Returning false reports the menu as unchanged, matching what the base call returns.
		return false;
	}
}
