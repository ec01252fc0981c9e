package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.vtt.VttStatusResponse;

/**
 * listener that removes the dialog and triggers the privacy opt in
 */
final class PrivacyOptInListener implements DialogInterface.OnClickListener {

    final CM_VnoteInbox inbox;
    final int dialogId;

    /**
     * constructor
     * 
     * @param myinbox
     *            owning inbox
     * @param id
     *            dialog id to remove
     */
    PrivacyOptInListener(CM_VnoteInbox myinbox, int id) {
        inbox = myinbox;
        dialogId = id;
    }

    /**
     * triggers the privacy opt in, or defers it when no account is available
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Reset before the dialog is removed, as on the back key path in BackKeyDialogListener.
        VnoteManager.setVttConfirmUnsub(0);
        if (null != inbox.mAlertHelper) {
            inbox.mAlertHelper.removeDialog(dialogId);
        } else {
            inbox.removeDialog(dialogId);
        }

        // The return value is discarded; getCurrentAccount() is read right after.
        VnoteManager.getCachedVttSubscription();
        VttStatusResponse activeAccount = SubscriptionManager.getCurrentAccount();
        // With no account, the opt-in is not dropped but deferred to the next launch through
        // setAdoptinDeferred.
        if (activeAccount != null) {
            Logger.logInfo(6, "Trigger privacy optin ");
            inbox.handlePrivacyResponse(activeAccount);
        } else {
            // wait for next launch.
            VnoteUtils.setPrivacyOptInPending(inbox, true);
            Logger.logInfo(6, "no Privacy response received, wait for next launch ");
        }

    }

}
