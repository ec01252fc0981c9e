/*
 * Wraps an inflated layout in a frame that acts as a Checkable, keeping its own checked flag and
 * mirroring each change onto the radio button found inside that layout.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.lanrerex.app.vnotes.R;

public final class CheckableRadioLayout
		extends FrameLayout
		implements Checkable {
	private RadioButton radioButton;
	private boolean checked = false;

	public CheckableRadioLayout(Context context, int layoutResId, LayoutInflater inflater) {
		super(context);

		inflater.inflate(layoutResId, this, true);

		// The layout must hold a view with id radio_button; without it this field is null and
		// setChecked would fail.
		this.radioButton = ((RadioButton) findViewById(R.id.radio_button));
	}

	/**
	 * Reads the stored flag, not the radio button's own state.
	 */
	public final boolean isChecked() {
		return this.checked;
	}

	public final void setChecked(boolean checked){
		this.checked = checked;
		this.radioButton.setChecked(this.checked);
	}

	public final void toggle() {
		setChecked(this.checked ? false : true);
	}
}
