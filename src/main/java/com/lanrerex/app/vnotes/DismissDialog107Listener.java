/*
 * Removes dialog 107 from the Activity whenever a button of that dialog is clicked; the button
 * index is ignored.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog107Listener
    implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final Activity activity;

    DismissDialog107Listener(VnoteDialogManager dialogmanager, Activity activity)
    {
        super();
        screen = dialogmanager;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        // removeDialog also drops the Activity's cached instance, so a later showDialog(107)
        // builds a new one.
        activity.removeDialog(107);
    }

}
