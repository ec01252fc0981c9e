/*
 * Removes dialog 126 from its Activity on any button click.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissDialog126Listener implements DialogInterface.OnClickListener
{

    final VnoteDialogManager screen;
    final Activity activity;

    DismissDialog126Listener(VnoteDialogManager screen, Activity activity)
    {
        this.screen = screen;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
    // Removing, not just dismissing, makes a later showDialog(126) rebuild the dialog instead of
    // reusing the old instance.
    activity.removeDialog(126);
    }
}
