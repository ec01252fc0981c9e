/*
 * Content observer that, on any change including this observer's own, clears the VnoteUtils
 * caches, refreshes the manager's recent recipients when that list exists, and calls
 * notifyNewVnotes with false, true, false.
 */
package com.lanrerex.app.vnotes;

import android.database.ContentObserver;
import android.os.Handler;

final class VnoteChangeObserver extends ContentObserver {
  final VnoteManager manager;


    public VnoteChangeObserver(VnoteManager vnotemanager, Handler handler) {
        super(handler);
        manager = vnotemanager;
    }

    public final boolean deliverSelfNotifications() {
        return true;
    }

    public final void onChange(boolean flag) {
        VnoteUtils.clearCaches();
        if (manager.recentList != null) {
            manager.recentList.refreshRecipients();
        }
        VnoteManager.notifyNewVnotes(  false, true, false);
    }
}
