package com.lanrerex.app.vnotes;

import android.widget.ImageView;
import android.widget.TextView;

// Class to hold views to avoid unnecessary use of findViewById
final class ShareActivityViewHolder
{
	/**
	 * Views cached for each row.
	 */
	TextView label;
	ImageView icon;
}
