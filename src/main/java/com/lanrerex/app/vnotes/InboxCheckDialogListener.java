/*
 * Click handler for an inbox dialog with a checkbox. A ticked box is passed to
 * inbox.updateUpgradePrompt. Then, when UpgradeManager reports enough space, an upgrade is started
 * and dialog 15 is shown with high priority if startUpgrade returns 0; lack of space shows dialog
 * 19.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanrerex.app.customui.CustomAlertDialog;
import com.lanrerex.integration.upgrade.UpgradeManager;

final class InboxCheckDialogListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteInbox inbox;
    
    InboxCheckDialogListener(final CM_VnoteInbox inbox)
    {
        this.inbox = inbox;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        final CustomAlertDialog alert = (CustomAlertDialog)dialog;
        
        // An unticked box leaves the prompt setting unchanged.
        if (alert.isCheckboxChecked())
        {
            this.inbox.updateUpgradePrompt(alert.isCheckboxChecked());
        }
        
        if (UpgradeManager.hasSpaceForUpgrade())
        {
            if (VnoteManager.getInstance().startUpgrade((Activity) this.inbox) == 0)
            {
                this.inbox.mAlertHelper.showDialogWithPriority(15, DialogQueueManager.highPriority);
            }
        }
        else
        {
            this.inbox.mAlertHelper.showDialog(19);
        }
    }
}
