/*
 * Starts a move on confirmation: stops playback, clears multiOperation, posts message 26 after 10
 * ms and shows dialog 27. A showing progress dialog is updated with the next item's number.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class VnoteSavedMoveConfirmListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialoginterface, int i)
    {
    	owner.stopPlayback();
    	// Clearing the flag undoes any stop request left by VnoteSavedBackKeyFlagListener during
    	// an earlier run.
    	owner.multiOperation = false;
        Message message = Message.obtain();
        message.what = 26;
        owner.handler.sendMessageDelayed(message, 10L);
        owner.showDialog(27);
        // Example: with 6 selected and 5 moved, the text names item 6 of 6. Once movedCount
        // reaches 6, the text is left unchanged.
        if(owner.movedCount < owner.selectedCount && owner.progressDialog != null && owner.progressDialog.isShowing())
        {
            // show the progress of the multi-select move in the dialog message
        	String msg = VnoteManager.formatQuantityString(owner.getApplicationContext(), R.plurals.dialog_message_multi_move,
        			owner.selectedCount,
                    owner.movedCount + 1, owner.selectedCount);
        	owner.progressDialog.setMessage(msg);
        }
    }

    VnoteSavedMoveConfirmListener(CM_VnoteSaved aOwner)
    {
        owner = aOwner;
    }

    CM_VnoteSaved owner;
}
