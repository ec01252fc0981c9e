/*
 * Inbox dialog click listener whose onClick does nothing, leaving only the dialog's default
 * handling; the inbox field is kept but unused.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxNoopListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxNoopListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        //do nothing here
    }
}
