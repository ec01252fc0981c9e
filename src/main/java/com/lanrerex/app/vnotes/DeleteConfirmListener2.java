/*
 * Dialog button handler that stops playback, calls VnoteUtils.isVnoteInDir with the selected
 * message and directory ids, then reports completion to the activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class DeleteConfirmListener2 implements android.content.DialogInterface.OnClickListener
{

    DeleteConfirmListener2(CM_VnoteSaved vnotesaved)
    {
        super();
        activity = vnotesaved;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // Playback is stopped before the utility call on the same message.
        activity.stopPlayback();
        VnoteUtils.isVnoteInDir(activity.getApplicationContext(), activity.selectedMessageId, activity.mDirId);
        activity.onRequestFinished();
    }

    final CM_VnoteSaved activity;
}
