/*
 * Inbox dialog click listener whose onClick is empty, so a click triggers only the dialog's
 * default behaviour; the inbox reference is unused.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxCancelListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxCancelListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        //do nothing here
    }
}
