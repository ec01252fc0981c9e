package com.lanrerex.app.vnotes;

import android.view.View;

/**
 * Finishes the about form on any click of the view it is attached to.
 */
final class AboutFormDoneListener implements android.view.View.OnClickListener
{
	final CM_VnoteAboutForm form;
	
	AboutFormDoneListener(CM_VnoteAboutForm form) {
		this.form = form;
	}
	
	@Override
	public final void onClick(View v)
	{
		form.finish();
	}
	
}
