/*
 * Click handler that starts an upgrade from the inbox when UpgradeManager reports enough space,
 * showing dialog 15 with DialogQueue.lowPriority when startUpgrade returns 0. When there is not
 * enough space it shows dialog 19 instead. Unlike InboxCheckDialogListener, it has no checkbox to
 * read.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.integration.upgrade.UpgradeManager;

final class InboxStartListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxStartListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        if (UpgradeManager.hasSpaceForUpgrade())
        {
            // A nonzero return from startUpgrade shows nothing.
            if (VnoteManager.getInstance().startUpgrade((Activity) this.inbox) == 0)
            {
                this.inbox.mAlertHelper.showDialogWithPriority(15, DialogQueue.lowPriority);
            }
        }
        else
        {
            this.inbox.mAlertHelper.showDialog(19);
        }
    }
}
