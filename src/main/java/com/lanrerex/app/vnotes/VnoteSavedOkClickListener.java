/*
 * Any click finishes the move on the owner and then shows the moved-to-inbox toast, whichever
 * button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedOkClickListener
    implements DialogInterface.OnClickListener
{
    VnoteSavedOkClickListener(CM_VnoteSaved aOwner) {
        owner = aOwner;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    	owner.onMoveFinished();
        owner.showMovedToInboxToast();
    }
    CM_VnoteSaved owner;
}
