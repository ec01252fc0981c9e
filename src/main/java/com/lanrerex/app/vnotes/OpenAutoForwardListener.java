/*
 * On a view click, opens the auto-forward settings screen and passes the archive email as the
 * carbon-copy extra. It then removes dialog 214, through the DialogQueueManager when one was
 * given, otherwise through the Activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class OpenAutoForwardListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final Activity activity;
    final DialogQueueManager controller;

    OpenAutoForwardListener(VnoteDialogManager vnotedialogmanager, Activity activity, DialogQueueManager dialogqueuemanager)
    {
        super();
        screen = vnotedialogmanager;
        this.activity = activity;
        controller = dialogqueuemanager;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, CM_VnoteAutoForwardSettingsForm.class);
        // The archive email is read at click time, so the screen receives its current value.
        intent.putExtra("carbon_copy_email_addr", VnoteManager.getArchiveEmail());
        activity.startActivity(intent);
        if(controller != null)
            controller.removeDialog(214);
        else
        	activity.removeDialog(214);
    }
}
