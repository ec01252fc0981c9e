/*
 * Button handler with an empty body, so a click causes only AlertDialog's usual dismissal and no
 * other action.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    CancelClickListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
