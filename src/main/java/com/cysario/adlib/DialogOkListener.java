/*
 * Click handler for the dialog's OK control: it flags the click, has the placement display its
 * interstitial for the dialog, then finishes it.
 */
package com.cysario.adlib;

import android.view.View;

final class DialogOkListener implements View.OnClickListener {
	
	final AdDialog dialog;

	DialogOkListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.bOkClicked = true;
		dialog.mPlacement.displayInterstitial(dialog);
		dialog.finish();
	}

}
