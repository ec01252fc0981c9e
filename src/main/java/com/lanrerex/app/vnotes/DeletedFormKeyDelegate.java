/*
 * Key listener that only records a cancel request. When the back key is released it sets
 * cancelRequested on its CM_DeletedForm and consumes the event. Any other key or action returns
 * false and is passed on.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DeletedFormKeyDelegate implements DialogInterface.OnKeyListener {
	
	final CM_DeletedForm form;

	DeletedFormKeyDelegate(CM_DeletedForm aForm) {
		this.form = aForm;
	}
	
	
	/* --- DialogInterface.OnKeyListener impl --- */
	
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
    	boolean processed = true;//default sink

    	if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) { 
			form.cancelRequested = true;
    	}else{
    		processed = false;//propagate if unknown
    	}
    	
    	return processed;
    }
	
}
