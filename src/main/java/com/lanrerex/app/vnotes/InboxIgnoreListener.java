/*
 * Inbox dialog click listener that ignores the click: onClick is empty and the stored inbox is
 * never read.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxIgnoreListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxIgnoreListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
    }
}
