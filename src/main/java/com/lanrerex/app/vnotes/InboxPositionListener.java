/*
 * Click listener bound to one list position when it is built; any button press deletes the inbox
 * message at that stored position through deleteMessageAt. The position is fixed at construction,
 * not read at click time.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class InboxPositionListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    final int position;
    
    InboxPositionListener(final CM_VnoteInbox inbox,
                          final int position)
    {
        this.inbox = inbox;
        this.position = position;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        this.inbox.deleteMessageAt(this.position);
    }
}
