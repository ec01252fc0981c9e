/*
 * Inbox click listener that calls deleteMessageById with the inbox's photoID on any button, read
 * at click time rather than at construction.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxRefreshListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxRefreshListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.deleteMessageById(this.inbox.photoID);
    }
}
