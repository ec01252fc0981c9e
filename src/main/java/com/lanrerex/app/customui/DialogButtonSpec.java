/*
 * Plain holder of package-visible fields describing a dialog button: its icon, texts, tag and two
 * click listeners.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class DialogButtonSpec {
	int iconResId;
	String title;
	String description;
	String hint;
	String text;
	String tag;
	String subtitle;
	View.OnClickListener clickListener;
	View.OnClickListener cancelListener;
}
