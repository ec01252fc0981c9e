/*
 * On a button click, turns off the show-what-is-voicemail preference and then shows dialog 207.
 * When a DialogQueueManager was given it queues 207 with high priority; otherwise the Activity
 * shows it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class HideWhatIsVoicemailShowDialog207Listener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final DialogQueueManager controller;
    final Activity activity;

    HideWhatIsVoicemailShowDialog207Listener(VnoteDialogManager vnotedialogmanager, DialogQueueManager dialogqueuemanager, Activity activity)
    {
        super();
        screen = vnotedialogmanager;
        controller = dialogqueuemanager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The preference is written before the next dialog is requested, so it is already false on
        // either path.
        VnoteManager.setPreferenceBoolean("preference_show_what_is_voicemail", false);
        if(controller != null)
            controller.showDialogWithPriority(207, DialogQueueManager.highPriority);
        else
            activity.showDialog(207);
    }

}
