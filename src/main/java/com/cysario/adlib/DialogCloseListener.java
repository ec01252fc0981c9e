/*
 * Click handler that finishes the dialog without flagging an OK click or showing an interstitial.
 */
package com.cysario.adlib;

import android.view.View;

final class DialogCloseListener implements View.OnClickListener {
	
	final AdDialog dialog;

	DialogCloseListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.finish();
	}

}
