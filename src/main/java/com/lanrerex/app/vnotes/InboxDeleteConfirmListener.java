/*
 * Inbox confirm handler that, on any button, empties the deleted folder through VnoteUtils and
 * then starts the inbox's batch delete, in that order.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxDeleteConfirmListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxDeleteConfirmListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        VnoteUtils.emptyDeletedFolder(this.inbox.getApplicationContext());
        this.inbox.startBatchDelete();
    }
}
