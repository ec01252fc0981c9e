/*
 * Handler that turns a timeout message into the subscription-timeout dialog. It first closes the
 * owner's wait dialog, then shows the timeout dialog on whichever screen is current.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {
    
    final SubscriptionDialogs owner;
    DialogMessageHandler(SubscriptionDialogs d) {
        owner = d;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case SubscriptionDialogs.MSG_TIMEOUT:
                owner.dismissWaitDialog();

                // If no activity is current, nothing is shown. Screens other than the inbox,
                // settings and playback forms get no timeout dialog.
                Activity activity = VnoteManager.getCurrentActivity();
                if(activity != null)
                {
                    if (activity instanceof CM_VnoteInbox) {
                        // On the inbox, the dialog goes through the inbox's queue when both the
                        // instance and its queue exist. Otherwise it falls back to the activity's
                        // own showDialog.
                        DialogQueueManager queue = CM_VnoteInbox.getInstance() != null ? CM_VnoteInbox
                                .getInstance().getAlertHelper() : null;
                        if (queue != null) {
                            queue.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIPTION_TIMEOUT);
                        } else
                            activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIPTION_TIMEOUT);

                    } else if ((activity instanceof CM_VnoteSettingsForm)
                                || (activity instanceof CM_VnotePlaybackForm)) {
                        activity.showDialog(SubscriptionDialogs.DIALOG_SUBSCRIPTION_TIMEOUT);
                    }
                }
                break;
            // Any other message code is ignored.
            default:
                //do nothing
                break;
        }
    }
}
