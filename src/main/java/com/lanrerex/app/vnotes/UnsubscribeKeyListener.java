package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Removes the unsubscribe dialog 106 when the back key is released.
 */
final class UnsubscribeKeyListener implements DialogInterface.OnKeyListener {
    final SubscriptionDialogs owner;
    final Activity activity;

    UnsubscribeKeyListener(SubscriptionDialogs d, Activity act) {
        owner = d;
        activity = act;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.removeDialog(SubscriptionDialogs.DIALOG_UNSUBSCRIBE_VTT);
            return true;
        }
        return false;
    }
}
