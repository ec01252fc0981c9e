/*
 * Key listener that consumes only the release of the Back key by returning true. A Back press and
 * every other key return false and reach the dialog's normal handling.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener3 implements DialogInterface.OnKeyListener {
    
    final SubscriptionDialogs owner;
    BackKeyListener3(SubscriptionDialogs d) {
        owner = d;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
    }
}
