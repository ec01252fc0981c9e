package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import com.lanrerex.integration.app.VnotesService;

/**
 * click listener that asks the service to retry sending.
 */
final class ServiceResetListener implements DialogInterface.OnClickListener {
    final CM_VnoteInbox inbox;

    /**
     * constructor
     * 
     * @param inboxToWrap
     *            owning inbox
     */
    ServiceResetListener(CM_VnoteInbox inboxToWrap) {
        inbox = inboxToWrap;
    }

    /**
     * ok button click listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        VnotesService.getInstance();
        // retrySend() is static. The getInstance() call before it runs first, and its result is
        // discarded.
        VnotesService.retrySend();
    }
}
