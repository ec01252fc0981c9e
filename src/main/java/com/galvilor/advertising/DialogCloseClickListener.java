/*
 * Closes the interstitial dialog when its close button is tapped. closeDialog both dismisses the
 * dialog and clears the shared manager's expanded flag.
 */
package com.galvilor.advertising;

import android.view.View;

final class DialogCloseClickListener implements View.OnClickListener {
    private final PsmInterstitialAdView dialog;
// ----------------------------------------------------------------------------------------------------------
    DialogCloseClickListener(PsmInterstitialAdView dialog) {
        this.dialog = dialog;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void onClick(View v) {
        // The same path runs on a back press, so both ways of closing leave the manager in the
        // same state.
        dialog.closeDialog();
    }
// ----------------------------------------------------------------------------------------------------------
}
