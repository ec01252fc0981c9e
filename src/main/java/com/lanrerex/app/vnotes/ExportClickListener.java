/*
 * Button handler that, when clicked, empties the deleted folder through VnoteUtils, using the
 * application context rather than an activity.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ExportClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    ExportClickListener(SubscriptionDialogs d) {
        owner = d;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        VnoteUtils.emptyDeletedFolder(VnoteManager.getAppContext());
    }
}
