package com.lanrerex.app.vnotes;

import android.view.View;

/**
 * The auto-forward tip's button in the coachmarks; pressing it does nothing.
 */
final class OobeAutoForwardListener implements View.OnClickListener {
    final SubscriptionDialogs owner;

    OobeAutoForwardListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(View view) {
    }
}
