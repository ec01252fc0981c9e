package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import com.lanrerex.integration.diagnostics.DebugLog;

/**
 * Button handler for a single-choice list dialog. It reads the checked row, turns it into a line
 * index, stores it as the inbox's lineType, filters by it and removes dialog 23.
 */
final class InboxLineFilterClickListener implements DialogInterface.OnClickListener {
	final CM_VnoteInbox inbox;

	InboxLineFilterClickListener(CM_VnoteInbox inbox) { this.inbox = inbox; }

	public final void onClick(DialogInterface dialog, int which) {
		// The dialog must be an AlertDialog with a list, since the checked position comes from its
		// ListView.
		AlertDialog removesubsdialog = (AlertDialog) dialog;
		ListView listView = removesubsdialog.getListView();
		int lineIndex = VnoteUtils.toLineIndex(listView.getCheckedItemPosition());
		DebugLog.logDebug(6, "filtering by line index " + lineIndex);
		// lineType is set before applyFilter, so the inbox already holds the new index while
		// filtering.
		inbox.lineType = lineIndex;
		inbox.applyFilter(lineIndex);
		inbox.removeDialog(23);
	}
}
