/*
 * Dialog key listener that consumes every event for the Search key, both down and up, and returns
 * false for all other keys so they are handled normally.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class InboxSearchKeyListener
implements DialogInterface.OnKeyListener
{
    final CM_VnoteInbox inbox;
    
    InboxSearchKeyListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialog, final int key_code, final KeyEvent event)
    {
        return key_code == KeyEvent.KEYCODE_SEARCH;
    }
}
