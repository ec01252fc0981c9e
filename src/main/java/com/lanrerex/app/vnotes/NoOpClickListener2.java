/*
 * Click handler with an empty body; the press itself does nothing beyond the dialog's own
 * handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
	NoOpClickListener2(VnoteDialogManager owner) {
		super();
		this.owner = owner;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	}
	
	final VnoteDialogManager owner;
}
