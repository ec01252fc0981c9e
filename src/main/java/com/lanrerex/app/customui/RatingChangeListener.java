/*
 * Keeps the rating component's views in step with its rating bar: a positive rating shows the bar
 * and a word describing the score, while zero or below hides the bar and restores the rate button
 * and helper text.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.lanrerex.app.vnotes.R;

final class RatingChangeListener
		implements RatingBar.OnRatingBarChangeListener {
	final CM_RatingBarComponent component;
	final Context context;

	RatingChangeListener(CM_RatingBarComponent component, Context context) {
		this.component = component;
		this.context = context;
	}
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser){
		String ratingText;
		if (rating > 0.0F) {
			ratingText = "";
			// The rating is truncated, so 3.5 maps to average; a value between 0 and 1, such as
			// 0.5, matches no case and leaves the word empty.
			switch ((int) rating) {
				case 1:
					ratingText = this.context.getString(R.string.rating_poor);
					break;
				case 2:
					ratingText = this.context.getString(R.string.rating_below_average);
					break;
				case 3:
					ratingText = this.context.getString(R.string.rating_average);
					break;
				case 4:
					ratingText = this.context.getString(R.string.rating_above_average);
					break;
				case 5:
					ratingText = this.context.getString(R.string.rating_excellent);
					break;
			}
			this.component.rateButton.setText("");
			this.component.ratingBar.setVisibility(View.VISIBLE);
			this.component.ratingBar.setRating(rating);
			// The chosen word is inserted into the after_rate_text format string.
			this.component.ratingHelperText.setText(this.context.getString(R.string.after_rate_text, new Object[]{ ratingText }));
		} else {
			// Back to the unrated state.
			this.component.rateButton.setText(R.string.btn_rate_text_transcription);
			this.component.ratingBar.setVisibility(View.GONE);
			this.component.ratingHelperText.setText(R.string.rate_helper_text);
		}
	}
}
