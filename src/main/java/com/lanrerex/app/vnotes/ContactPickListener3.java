package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import java.util.Vector;

final class ContactPickListener3 implements DialogInterface.OnClickListener {
	final CM_VnoteToForm form;

	ContactPickListener3(CM_VnoteToForm paramCM_VnoteToForm) {
		this.form = paramCM_VnoteToForm;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		AlertDialog localAlertDialog = (AlertDialog) paramDialogInterface;
		if (localAlertDialog.getListView() != null) {
			SparseBooleanArray localSparseBooleanArray = localAlertDialog
					.getListView().getCheckedItemPositions();
			Vector v = new Vector();
			String str1 = null;
			String str2 = null;

			// This walks every adapter row and builds an address entry for each checked one.
			int i = localAlertDialog.getListView().getAdapter().getCount();
			for (int j = 0; j < i; j++) {
				if (localSparseBooleanArray.get(j)) {
					FieldHolder localFieldHolder = (FieldHolder) localAlertDialog
							.getListView().getAdapter().getItem(j);
					str1 = localFieldHolder.value;
					str2 = localFieldHolder.label;
					v.add(VnoteUtils.createAddressInfo(str1, str2));
				}
			}
			// The dialog is dismissed whether or not any row was checked.
			paramDialogInterface.dismiss();
			// The vector holds all checked entries, but only the last checked row's name keys the
			// map and only its address is added.
			if (v.size() > 0) {
				this.form.recipients_byname.put(str2, v);
				this.form.addRecipient(str1);
				this.form.rebuildRecipientViews();
			}
			return;
		}
	}
}
