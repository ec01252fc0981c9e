/*
 * Inbox click listener that opens the inbox's dialog with id 45 on any button press, chaining one
 * dialog into the next.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxEmptyWarningListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxEmptyWarningListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.showDialog(45);
    }
}
