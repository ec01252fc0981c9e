package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Re-runs the delete with photoID when any button of the sync dialog is pressed.
 */
final class InboxSyncListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxSyncListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.deleteMessageById(this.inbox.photoID);
    }
}
