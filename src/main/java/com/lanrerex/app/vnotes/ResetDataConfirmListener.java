package com.lanrerex.app.vnotes;

import android.content.Context;
import android.content.DialogInterface;

/**
 * confirm listener for the reset data dialog
 */
final class ResetDataConfirmListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param myinbox
     *            your application inbox
     */
    ResetDataConfirmListener(CM_VnoteInbox myinbox) {
        inbox = myinbox;
    }

    /**
     * handle click
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is removed first. Then ads are turned on, inbox data is refreshed, the
        // adapter is notified only if one exists, and the ad is refreshed last.
        inbox.mAlertHelper.removeDialog(250);
        VnoteManager.setDisplayAds((Context) inbox, true);
        // refresh data
        inbox.onRequestFinished();
        if (inbox.mAdapter != null) {
            inbox.mAdapter.notifyDataSetChanged();
        }
        // refresh ad
        inbox.refreshAd();

    }
}
