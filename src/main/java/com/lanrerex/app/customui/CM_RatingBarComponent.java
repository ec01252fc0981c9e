/*
 * Compound view that inflates its rating layout into itself, caches the rating bar, rate button
 * and helper text, and attaches a RatingChangeListener to the bar. Focusability set on the
 * component is passed to all three children. A click listener set on it goes to the rate button
 * rather than the component.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public class CM_RatingBarComponent extends LinearLayout
{
    protected RatingBar ratingBar;
    protected Button rateButton;
    protected TextView ratingHelperText;
    
    public CM_RatingBarComponent(Context context, AttributeSet attr)
    {
        super(context, attr);

        // inflate the rating bar component layout
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.rating_bar_component, this);

        // These lookups depend on the inflate above having added the children to this view; the
        // rating bar must be present or the listener call below throws.
        ratingBar = (RatingBar)findViewById(R.id.indicator_ratingbar);
        rateButton = (Button)findViewById(R.id.btnRate);
        ratingHelperText = (TextView)findViewById(R.id.ratingHelperText);

        // listen for rating bar changes
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this, context));
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        if(ratingBar != null) ratingBar.setFocusable(focusable);
        if(rateButton != null) rateButton.setFocusable(focusable);
        if(ratingHelperText != null) ratingHelperText.setFocusable(focusable);
    }

    public void setOnClickListener(final View.OnClickListener listener){
        rateButton.setOnClickListener(listener);
    }

}
