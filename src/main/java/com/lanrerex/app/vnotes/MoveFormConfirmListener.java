/*
 * Starts a move on confirmation: clears cancelRequested, posts message 1 to the form's handler 10
 * ms later and shows MOVE_DIALOG. While a progress dialog is showing with items left, its text
 * becomes the next item's count.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class MoveFormConfirmListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialoginterface, int i)
    {
    	// Clearing the flag here discards any Back press flagged during an earlier run.
    	form.cancelRequested = false;
        Message message = Message.obtain();
        message.what = 1;
        form.handler.sendMessageDelayed(message, 10L);
        form.showDialog(CM_VnoteSavedMoveForm.MOVE_DIALOG);
        
        // Example: with 4 selected and 1 moved, the text names item 2 of 4.
        if(form.movedCount < form.totalSelected && form.progressDialog != null && form.progressDialog.isShowing()){
        	String msg = VnoteManager.formatQuantityString(form.getApplicationContext(), R.plurals.dialog_message_multi_move,
        			form.totalSelected,
        			form.movedCount + 1, form.totalSelected);
        	form.progressDialog.setMessage(msg);
        }
    }

    MoveFormConfirmListener(CM_VnoteSavedMoveForm aOwner)
    {
        form = aOwner;
    }

    CM_VnoteSavedMoveForm form;
}
