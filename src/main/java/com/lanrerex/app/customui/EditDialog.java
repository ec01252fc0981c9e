/*
 * Alert dialog whose content is the inflated edit_dialog layout with one text field, exposed
 * through a getter and filled through hint and text setters.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.lanrerex.app.vnotes.R;

public final class EditDialog
		extends AlertDialog {
	Context context;
	EditText editText;

	public EditDialog(Context context) {
		super(context);
		this.context = context;

		// Inflated without a parent because setView attaches the view to the dialog.
		View view = LayoutInflater.from(this.context).inflate(R.layout.edit_dialog, null, false);

		this.editText = ((EditText) view.findViewById(R.id.editText));

		setView(view);
	}

	public final EditText getEditText() {
		return this.editText;
	}

	/**
	 * Both setters do nothing if the layout had no editText view.
	 */
	public final void setHint(String hint){
		if (this.editText != null)
			this.editText.setHint(hint);
	}

	public final void setText(String text) {
		if (this.editText != null)
			this.editText.setText(text);
	}
}
