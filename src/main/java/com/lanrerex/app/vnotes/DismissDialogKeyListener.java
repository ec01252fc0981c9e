/*
 * Key listener that closes the generic subscribing-confirm dialog when the back key is released.
 * It calls removeDialog through the activity, so the activity's saved state for that dialog is
 * dropped too. Other keys return false.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class DismissDialogKeyListener implements DialogInterface.OnKeyListener {

	final SubscriptionDialogs owner;
	final Activity activity;
	
	DismissDialogKeyListener(final SubscriptionDialogs context, final Activity activity){
		owner		= context;
		this.activity 	= activity;
	}
	
	/* --- DialogInterface.OnKeyListener impl --- */	
	
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent keyEvent) {
    	boolean processed = true;//default sink

    	if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP){
    		activity.removeDialog(SubscriptionDialogs.DIALOG_SUBSCRIBING_GENERIC_CONFIRM);
    	}else{
    		processed = false;
    	}
    	
    	return processed;
    }

}
