/*
 * Key listener that returns false for every key, so no event is consumed and the dialog handles
 * all keys, Back included, as usual.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class NoOpKeyListener3 implements DialogInterface.OnKeyListener {
    
    final SubscriptionDialogs owner;
    NoOpKeyListener3(SubscriptionDialogs d) {
        owner = d;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
