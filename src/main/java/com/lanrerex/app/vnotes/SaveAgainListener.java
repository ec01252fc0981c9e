/*
 * Button listener that stops playback, deletes vnote selectedMessageId from directory mDirId
 * through VnoteUtils, then calls onRequestFinished. The button index is ignored.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class SaveAgainListener implements DialogInterface.OnClickListener {

	final CM_VnoteSaved host;
	
	SaveAgainListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
    public final void onClick(DialogInterface dialog, int which) {
        host.stopPlayback();
        // delete messages
        VnoteUtils.deleteVnoteForDir(host.getApplicationContext(),
			host.selectedMessageId, host.mDirId);
        // finish request
        host.onRequestFinished();
    }
}
