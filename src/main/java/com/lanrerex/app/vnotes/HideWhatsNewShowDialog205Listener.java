/*
 * On a button click, turns off the show-whats-new preference, then shows dialog 205. With a
 * DialogQueueManager present it is queued at high priority; without one the Activity shows it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class HideWhatsNewShowDialog205Listener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final DialogQueueManager controller;
    final Activity activity;

    HideWhatsNewShowDialog205Listener(VnoteDialogManager screen, DialogQueueManager dialogQueueManager, Activity activity)
    {
        super();
        this.screen = screen;
        controller = dialogQueueManager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The flag is written first, so it is false before dialog 205 is requested on either path.
        VnoteManager.setPreferenceBoolean("preference_show_whats_new_voicemail", false);
        if(controller != null)
            controller.showDialogWithPriority(205, DialogQueueManager.highPriority);
        else
            activity.showDialog(205);
    }

}
