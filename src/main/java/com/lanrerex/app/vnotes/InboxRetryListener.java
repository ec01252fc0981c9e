package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Retry handler that calls deleteMessageById again with the stored photoID.
 */
final class InboxRetryListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxRetryListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.deleteMessageById(this.inbox.photoID);
    }
}
