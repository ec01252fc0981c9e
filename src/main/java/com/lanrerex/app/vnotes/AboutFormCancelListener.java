package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class AboutFormCancelListener implements android.content.DialogInterface.OnCancelListener
{
	final CM_VnoteAboutForm form;
	
	AboutFormCancelListener(CM_VnoteAboutForm form) {
		this.form = form;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Dialog 1 is removed, not just dismissed, so the next showDialog(1) builds it again.
		form.removeDialog(1);
	}
	    
}
