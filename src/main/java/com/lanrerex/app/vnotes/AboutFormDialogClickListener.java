package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class AboutFormDialogClickListener implements android.content.DialogInterface.OnClickListener
{
	final CM_VnoteAboutForm form;
	
	AboutFormDialogClickListener(CM_VnoteAboutForm form) {
		this.form = form;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {		
		// Any button removes dialog 1, so the next showDialog(1) creates it anew.
		form.removeDialog(1);
	}
	    
}
