/*
 * Cancel listener that, when host.checkedIds is not null, shows the moved-to-inbox toast and then
 * empties that collection; with null it does nothing.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class ClearSelectionCancelListener implements DialogInterface.OnCancelListener {

	final CM_VnoteSaved host;
	
	ClearSelectionCancelListener(CM_VnoteSaved host) {
		this.host = host;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (host.checkedIds != null) {
			host.showMovedToInboxToast();
			host.checkedIds.clear();
		}
    }
}
