/*
 * Inbox click listener that chains to the inbox's dialog with id 35 on any button press, ignoring
 * which button was pressed.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxDialog35Listener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxDialog35Listener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.showDialog(35);
    }
}
