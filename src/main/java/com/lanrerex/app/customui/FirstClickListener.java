package com.lanrerex.app.customui;

import android.view.View;

final class FirstClickListener
		implements View.OnClickListener {
	final TipDialog owner;

	FirstClickListener(TipDialog dialog) {
		this.owner = dialog;
	}
	public final void onClick(View view){
		if (this.owner.currentIndex + 1 < this.owner.tips.size()) this.owner.showTip(this.owner.currentIndex + 1); else this.owner.dismiss();
	}
}
