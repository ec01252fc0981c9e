/*
 * Posted by FolderPopup.refreshPosition to show the popup again after a delay, with its width
 * recomputed.
 */
package com.lanrerex.app.vnotes;

final class PopupShowRunnable implements Runnable {
	
	final FolderPopup popup;
	
	PopupShowRunnable(FolderPopup owner){
		this.popup = owner;
	}

	/* --- java.lang.Runnable impl --- */
	
	@Override
	public void run() {
		popup.showAtAnchor();
	}

}
