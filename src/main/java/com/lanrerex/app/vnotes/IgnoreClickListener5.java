/*
 * Button handler with an empty onClick; clicking performs no action beyond what the dialog does
 * itself.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class IgnoreClickListener5 implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;

	IgnoreClickListener5(VnoteDialogManager screen) {
		super();
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
