/*
 * Inbox dialog click listener with an empty onClick; a click just gets the dialog's default
 * handling, and the inbox is unused.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxDismissListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxDismissListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
    }
}
