/*
 * Gives a dialog button a handler that does nothing, leaving only the dialog's own behaviour after
 * a click.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {

	final VnoteDialogManager screen;

	IgnoreClickListener(VnoteDialogManager screen) {

		super();
		this.screen = screen;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	}
}
