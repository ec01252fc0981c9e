package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * May be added as a listener for the compose message dialog. Starts flow for composing a new message.
 */
final class ComposeMessageEntryListener implements DialogInterface.OnClickListener {

    final CM_VnoteInbox inbox;

    /**
     * @brief constructor
     * @param myinbox
     *            your application inbox
     */
    ComposeMessageEntryListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * compose a message of the selected type.
     * 
     * @param id
     *            index of the selected compose menu entry
     */
    public final void onClick(DialogInterface dialog, int id) {
        // id indexes R.array.compose_message_entries, so the dialog items must follow that array's
        // order. An id outside it throws ArrayIndexOutOfBoundsException.
        String messageType = inbox.getResources().getStringArray(R.array.compose_message_entries)[id];
        VnoteUtils.launchCompose(inbox, messageType);
    }
}
