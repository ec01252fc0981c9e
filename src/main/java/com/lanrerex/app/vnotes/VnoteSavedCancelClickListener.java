/*
 * Any click calls the owner's onDeleteFinished, whichever button was pressed, without removing a
 * dialog itself.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedCancelClickListener
    implements DialogInterface.OnClickListener
{
    VnoteSavedCancelClickListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    	owner.onDeleteFinished();
    }
    CM_VnoteSaved owner;
}
