/*
 * Click listener that holds only the inbox. photoID is read when onClick runs, so the value at
 * that moment is used, and the button pressed does not matter.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Retries the delete with inbox.photoID, as InboxRefreshListener does.
 */
final class InboxReloadListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
 
    InboxReloadListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        inbox.deleteMessageById(inbox.photoID);
    }
}
