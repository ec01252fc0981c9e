package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

/**
 * Any dialog button closes the host activity; which is ignored.
 */
final class VnoteFinishListener implements DialogInterface.OnClickListener {
	/**
	 * Main context, needed to call 
	 * activity methods
	 */
	final CM_VnoteRecordForm host;
	
	/**
	 * Default constructor
	 * @param host
	 */
	VnoteFinishListener(CM_VnoteRecordForm host) {
		this.host = host;
	}
   
	
	/**
	 * Clicl listener called on any button selection,
	 * will finish the current activity
	 * @param dialogInterface
	 * @param which
	 */
    public final void onClick(DialogInterface dialogInterface, int which) {
        host.finish();
    }
}
