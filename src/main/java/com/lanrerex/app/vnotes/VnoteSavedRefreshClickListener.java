/*
 * Any click on the dialog just calls the owner's onRequestFinished, regardless of which button was
 * chosen.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedRefreshClickListener
    implements DialogInterface.OnClickListener
{
    VnoteSavedRefreshClickListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        owner.onRequestFinished();
    }
    CM_VnoteSaved owner;
}
