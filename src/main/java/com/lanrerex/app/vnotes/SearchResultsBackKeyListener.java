/*
 * On release of the back key, removes dialog 3 from the search results activity and consumes the
 * event. Any other key, or the key-down, returns false.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchResultsBackKeyListener implements DialogInterface.OnKeyListener {
    final CM_VnoteSearchResultsActivity owner;

    SearchResultsBackKeyListener(CM_VnoteSearchResultsActivity owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only handle the release of the back key
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        this.owner.removeDialog(3);
        return true;
    }
}
