/*
 * Handles the confirm button of a multi-choice contact dialog: it collects every checked row into
 * a recipient list on the To form, then adds and redraws recipients. It relies on the dialog's
 * adapter items being FieldHolder objects.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.Vector;

final class ContactPickListener3 implements DialogInterface.OnClickListener {
	final CM_VnoteToForm form;

	ContactPickListener3(CM_VnoteToForm form) {
		this.form = form;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		AlertDialog alert = (AlertDialog) dialog;
		if (alert.getListView() != null) {
			SparseBooleanArray checked = alert
					.getListView().getCheckedItemPositions();
			Vector recipients = new Vector();
			String address = null;
			String name = null;

			int rowCount = alert.getListView().getAdapter().getCount();
			// Walks every adapter row rather than only the checked set, and reads each row's state
			// from the checked-position array.
			for (int j = 0; j < rowCount; j++) {
				if (checked.get(j)) {
					FieldHolder field = (FieldHolder) alert
							.getListView().getAdapter().getItem(j);
					address = field.value;
					name = field.label;
					recipients.add(VnoteUtils.createAddressInfo(address, name));
				}
			}
			// The dialog closes before the form updates, even when nothing was checked.
			dialog.dismiss();
			if (recipients.size() > 0) {
				// Name and address come from the last checked row, so the whole list is stored
				// under that row's label. For example, with rows 1 and 3 checked, both entries go
				// under row 3's label and only row 3's address is added.
				this.form.recipients_byname.put(name, recipients);
				this.form.addRecipient(address);
				this.form.rebuildRecipientViews();
			}
			return;
		}
	}
}
