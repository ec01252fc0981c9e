/*
 * Turns a tap on a close control into a close request for the one PsmAdView given at construction.
 */
package com.galvilor.advertising;

import android.view.View;

final class AdCloseClickListener implements View.OnClickListener {
    private final PsmAdView adView;
// ----------------------------------------------------------------------------------------------------------
    AdCloseClickListener(PsmAdView view) {
        adView = view;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void onClick(View v) {
        // Always passes null as the command argument, so every tap issues the same close request
        // no matter which view was tapped.
        adView.processCloseCommand(null);
    }
// ----------------------------------------------------------------------------------------------------------
}
