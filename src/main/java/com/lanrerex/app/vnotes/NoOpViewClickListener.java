/*
 * View click listener whose onClick is empty, so clicking the attached view does nothing here.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class NoOpViewClickListener implements View.OnClickListener {
	final VnoteDialogManager screen;

	NoOpViewClickListener(VnoteDialogManager screen) {

		super();
		this.screen = screen;
	}

	@Override
	public final void onClick(View view) {

	}
}
