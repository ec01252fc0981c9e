/*
 * Button handler with no action of its own; a press only closes the dialog through AlertDialog's
 * default dismissal.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SilentClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    SilentClickListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        //do nothing
    }
}
