/*
 * Relative layout inflated from custom_toast, whose title and message text views are filled
 * through two setters.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public final class ToastView
		extends RelativeLayout {
	private TextView titleView;
	private TextView messageView;

	public ToastView(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.custom_toast, this, true);

		this.titleView = ((TextView) findViewById(R.id.title));
		this.messageView = ((TextView) findViewById(R.id.message));
	}

	/**
	 * If the layout lacks the matching view, the call has no effect; the same holds for
	 * setMessage.
	 */
	public final void setTitle(String title) {
		if (this.titleView != null)
			this.titleView.setText(title);
	}

	public final void setMessage(String message){
		if (this.messageView != null)
			this.messageView.setText(message);
	}
}
