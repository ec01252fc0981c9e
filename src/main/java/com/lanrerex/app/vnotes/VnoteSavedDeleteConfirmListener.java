/*
 * Starts a delete on confirmation: stops playback, posts message 31 to the owner's handler 10 ms
 * later and shows dialog 30. When a progress dialog is showing with items still to process, its
 * text is rewritten.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.os.Message;

final class VnoteSavedDeleteConfirmListener
    implements DialogInterface.OnClickListener
{
    public void onClick(DialogInterface dialoginterface, int which)
    {
    	owner.stopPlayback();
        Message message = Message.obtain();
        message.what = 31;
        // If the handler runs on this thread, the delay means it only receives message 31 after
        // this click, including showDialog, has returned.
        owner.handler.sendMessageDelayed(message, 10L);
        owner.showDialog(30);
        // Example: with 3 selected and 0 processed, the text names item 1 of 3.
        if(owner.processedCount < owner.selectedCount && owner.progressDialog != null && owner.progressDialog.isShowing())
        {
            // show the progress of the multi-select delete in the dialog message
        	String msg = VnoteManager.formatQuantityString(owner.getApplicationContext(), R.plurals.dialog_message_multi_delete,
        			owner.selectedCount,
                    owner.processedCount + 1, owner.selectedCount);
        	owner.progressDialog.setMessage(msg);
        }
    }

    VnoteSavedDeleteConfirmListener(CM_VnoteSaved aOwner)
    {
        owner = aOwner;
    }

    CM_VnoteSaved owner;
}
