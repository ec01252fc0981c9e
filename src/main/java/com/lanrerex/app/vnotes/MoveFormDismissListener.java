/*
 * Any click refreshes the move form first and then shows its moved-to-inbox toast, in that order.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class MoveFormDismissListener
    implements DialogInterface.OnClickListener
{   

    public void onClick(DialogInterface d, int id){
    	form.refreshAfterMove();
        form.showMovedToInboxToast();
    }

    MoveFormDismissListener(CM_VnoteSavedMoveForm aOwner)
    {
        form = aOwner;
    }

    CM_VnoteSavedMoveForm form;
}
