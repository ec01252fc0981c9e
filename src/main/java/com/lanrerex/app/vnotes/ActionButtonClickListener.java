/*
 * Forwards a click on the bound view to the static multi-restore start of the deleted-folder form
 * it was built with.
 */
package com.lanrerex.app.vnotes;

import android.view.View;

final class ActionButtonClickListener implements View.OnClickListener {
	ActionButtonClickListener(CM_DeletedFolderForm folder) {
		super();
		this.folder = folder;
	}
	
	public final void onClick(View view) {
		CM_DeletedFolderForm.startMultiRestore(this.folder);
	}

	final CM_DeletedFolderForm folder;
}
