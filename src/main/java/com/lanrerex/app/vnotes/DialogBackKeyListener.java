/*
 * Dialog key listener that, when Back is released, removes the dialog registered under
 * SubscriptionDialogs.DIALOG_TRY_VTT from the activity and reports the key as handled. Every other
 * key and action returns false, so it is processed normally.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener
implements DialogInterface.OnKeyListener
{
    final SubscriptionDialogs subscriptionDialogs;
    final Activity activity;

    DialogBackKeyListener(final SubscriptionDialogs subscription_dialogs,
                          final Activity act)
    {
        this.subscriptionDialogs = subscription_dialogs;
        this.activity = act;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialog, final int key_code, final KeyEvent event)
    {
        boolean handled = true;
        
        // Only the key-up of Back is consumed; its key-down returns false.
        if (key_code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            activity.removeDialog(SubscriptionDialogs.DIALOG_TRY_VTT);
        }
        else
        {
            handled = false;
        }
        
        return handled;
    }
}
