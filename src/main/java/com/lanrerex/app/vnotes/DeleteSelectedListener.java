/*
 * Collects ids of the checked list rows, skipping the provisioned message, and passes them with
 * the manager's current delete mode to the form's delete routine.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

final class DeleteSelectedListener implements
			DialogInterface.OnClickListener {

	final CM_VnoteDeleteForm form;
	DeleteSelectedListener(CM_VnoteDeleteForm f) {
		form=f;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		ListView listView = form.getListView();	

		// get selected vnotes
		SparseBooleanArray selected = listView.getCheckedItemPositions();
		List<Integer> chosen = new Vector<Integer>();
		// Walks every adapter position against the checked-position array; ids are narrowed from
		// long to int. Example: positions 0 and 2 checked with ids 10 and 12, provisionMessageId
		// 12, gives chosen = [10].
		for (int i = 0; i < form.mAdapter.getCount(); i++) {
			if (selected.get(i)) {
				int current = (int)form.mAdapter.getItemId(i);
				if (current != form.provisionMessageId) {
					// add the selected items to the list
					chosen.add(new Integer(current));
				}
			}
		}

		// remember what was marked for delete
		form.checkedIds = form.getCheckedIds();
		
		// do the delete
		int deleteMode = VnoteManager.getInstance().getDeleteMode();
		form.deleteSelected(deleteMode, chosen);
	}
	
}
