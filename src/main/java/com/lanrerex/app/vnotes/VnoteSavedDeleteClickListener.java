/*
 * Any click stops playback first, then calls isVnoteInDir for the selected message in the current
 * directory, and finishes the request on the owner.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedDeleteClickListener
    implements DialogInterface.OnClickListener
{
    VnoteSavedDeleteClickListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public void onClick(DialogInterface d, int i)
    {
    	owner.stopPlayback();
    	VnoteUtils.isVnoteInDir(owner.getApplicationContext(), owner.selectedMessageId, owner.mDirId);
        owner.onRequestFinished();
    }
    CM_VnoteSaved owner;
}
