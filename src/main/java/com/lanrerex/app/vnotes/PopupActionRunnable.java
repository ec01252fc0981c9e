/*
 * Folder switch deferred by FolderPopup. The chosen folder id decides which screen VnoteUtils
 * opens for ids 1, 3, 5 and 6. Any other id does nothing.
 */
package com.lanrerex.app.vnotes;

final class PopupActionRunnable implements Runnable {
	final long action;
	
	final FolderPopup popup;
	
	PopupActionRunnable(FolderPopup owner, final long action){
		this.popup = owner;
		this.action = action;
	}
	
	/* --- java.lang.Runnable impl --- */
	
	@Override
	public void run() {
		//The action is the selected folder id
		switch((int)action){
		case 1:
			VnoteUtils.startOutbox(popup.activity);
			break;
		case 3:
			VnoteUtils.openInbox(popup.activity);
			break;
		case 5:
			VnoteUtils.startSavedList(popup.activity);
			break;
		case 6:
			VnoteUtils.startDeletedFolderForm(popup.activity);
			break;
		}
	}
	
}
