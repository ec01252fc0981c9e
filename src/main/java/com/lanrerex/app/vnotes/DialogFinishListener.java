/*
 * Dialog button handler that finishes the saved-note activity, whichever button index is passed
 * in.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DialogFinishListener implements android.content.DialogInterface.OnClickListener
{

    DialogFinishListener(CM_VnoteSaved vnotesaved)
    {
        super();
        activity = vnotesaved;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.finish();
    }

    final CM_VnoteSaved activity;
}
