/*
 * Dialog click listener that forwards each click, with its dialog and button index, to the
 * preference's clickListener, and ignores clicks while that field is null.
 */
package com.lanrerex.app.customui;

import android.content.DialogInterface;

final class DismissClickListener
		implements DialogInterface.OnClickListener {
	final CM_NotificationDialogPreference preference;

	DismissClickListener(CM_NotificationDialogPreference preference) {
		this.preference = preference;
	}
	public final void onClick(DialogInterface dialog, int which){
		if (this.preference.clickListener != null)
			this.preference.clickListener.onClick(dialog, which);
	}
}
