/*
 * Click handler with an empty body; pressing the button triggers only the dialog's standard
 * dismissal and nothing else.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class NoOpClickListener3 implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    NoOpClickListener3(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
