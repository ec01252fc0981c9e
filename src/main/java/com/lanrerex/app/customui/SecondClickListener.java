/*
 * Click listener that hands each click to a newly built TipPrevListener for its TipDialog.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class SecondClickListener
		implements View.OnClickListener {
	final TipDialog owner;

	SecondClickListener(TipDialog dialog) {
		this.owner = dialog;
	}
	public final void onClick(View view){ new TipPrevListener(this.owner).onClick(view);
	}
}
