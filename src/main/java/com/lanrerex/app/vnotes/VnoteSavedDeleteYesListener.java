/*
 * Any click stops playback first, then calls isVnoteInDir with the selected message and current
 * directory, and finally calls onRequestFinished on the owner.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedDeleteYesListener
    implements DialogInterface.OnClickListener
{
    VnoteSavedDeleteYesListener(CM_VnoteSaved aOwner) {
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
