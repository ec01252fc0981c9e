/*
 * Click listener that builds a new TipNextListener for its TipDialog on each click and delegates
 * the click to it.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class FirstClickListener
		implements View.OnClickListener {
	final TipDialog owner;

	FirstClickListener(TipDialog dialog) {
		this.owner = dialog;
	}
	public final void onClick(View view){
		new TipNextListener(this.owner).onClick(view);
	}
}
