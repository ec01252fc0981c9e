/*
 * Reacts to two message codes by closing a progress dialog and showing dialog 117 on the current
 * screen. Code 1 dismisses the wait dialog and code 2 the verify dialog. On the inbox screen, 117
 * goes through the inbox's DialogQueueManager when one exists, else through the Activity. On the
 * settings or playback screens it is shown directly. On any other screen, or when no Activity is
 * current, nothing is shown, and other codes are ignored.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

final class InboxMessageHandler extends Handler {

	final VnoteDialogManager screen;

    @Override
    public void handleMessage(Message message)
    {
        // Starts null so that the Activity fallback is used when the inbox instance or its alert
        // helper is missing.
        DialogQueueManager dialogQueueManager = null;
        Activity activity;
        
        switch(message.what)
        {
        case 1:
            {
                screen.dismissWaitDialog();
                VnoteManager.getInstance();
                Activity activity2 = VnoteManager.getCurrentActivity();
                if(activity2 != null)
                {
                    if(activity2 instanceof CM_VnoteInbox)
                    {
                        // The static inbox instance is checked on its own, so a missing instance
                        // still falls back to activity2.showDialog.
                        if(CM_VnoteInbox.getInstance() != null)
                        {
                            dialogQueueManager = CM_VnoteInbox.getInstance().getAlertHelper();
                        }
                        if(dialogQueueManager != null)
                            dialogQueueManager.showDialog(117);
                        else
                            activity2.showDialog(117);
                    } else
                    if((activity2 instanceof CM_VnoteSettingsForm) || (activity2 instanceof CM_VnotePlaybackForm))
                        activity2.showDialog(117);
                }
                break;
            }
        case 2:
            {
                screen.dismissVerifyDialog();
                VnoteManager.getInstance();
                activity = VnoteManager.getCurrentActivity();
                if(activity != null)
                {
                    if(activity instanceof CM_VnoteInbox)
                    {
                        if(CM_VnoteInbox.getInstance() != null)
                        {
                            dialogQueueManager = CM_VnoteInbox.getInstance().getAlertHelper();
                        }
                        if(dialogQueueManager != null)
                            dialogQueueManager.showDialog(117);
                        else
                            activity.showDialog(117);
                    } else
                    if((activity instanceof CM_VnoteSettingsForm) || (activity instanceof CM_VnotePlaybackForm))
                        activity.showDialog(117);
                }
                break;
            }
        default:
            break;
        }
        
    }

	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, so messages are
	 * handled on that thread.
	 */
	InboxMessageHandler(VnoteDialogManager screen) {

		super();
		this.screen = screen;
	}
}
