/*
 * On any button, stops playback on the saved-vnote screen, deletes the selected message for the
 * current directory, and ends the request.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class VnoteSavedSaveListener implements DialogInterface.OnClickListener {
    final CM_VnoteSaved owner;

    VnoteSavedSaveListener(CM_VnoteSaved owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Playback is stopped before the delete call runs.
        this.owner.stopPlayback();
        VnoteUtils.deleteVnoteForDir(this.owner.getApplicationContext(), this.owner.selectedMessageId, this.owner.mDirId);
        this.owner.onRequestFinished();
    }
}
