package com.lanrerex.app.customui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public class CM_TwoLineCheckedTextView extends LinearLayout implements Checkable 
{
    private boolean checked = false;
    
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;
    private CheckBox checkBox;

	public CM_TwoLineCheckedTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs); 

		LayoutInflater mInflater = LayoutInflater.from(context);
        // The layout must hold title, summary, checkbox and icon ids; the lookups below assume
        // none is missing.
        mInflater.inflate(R.layout.list_item_2line_multiple_choice, this, true);
        
        setClickable(true);
        setFocusable(true);
        
        titleView = (TextView)findViewById(android.R.id.title);
        summaryView = (TextView)findViewById(android.R.id.summary);
        summaryView.setVisibility(View.VISIBLE);
        checkBox = (CheckBox)findViewById(R.id.checkbox);
        iconView = (ImageView)findViewById(R.id.icon);
        
        setBackgroundResource(android.R.drawable.list_selector_background);
	}
	
	/**
	 * set the icon
	 * @param resId icon resource id
	 */
	public final void setIconResource(int resId) {
	    iconView.setImageResource(resId);
	}
	
	/**
	 * set the title text
	 * @param text title's text string to be set
	 */
	public final void setTitleText(String text) {
	    titleView.setText(text);
	}
	
	/**
	 * set the summary text
	 * @param txt summary's text string to be set
	 */
	public final void setSummaryText(String txt) {
	    summaryView.setText(txt);
	}

	/**
	 * Inverts the checked state of this view.
	 */
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * Change the checked state of this view.
	 */
	public void setChecked(boolean newValue) {
		checked = newValue;	   
		checkBox.setChecked(checked);
	}

	/**
	 * Indicates the current state of this view: checked or unchecked.
	 */
	public boolean isChecked() {
		return checked;
	}

	@Override
	public boolean performClick() {
	    // Toggling before the superclass click means a click listener already sees the new state.
	    toggle();
	    return super.performClick();
	}
	
	@Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
	    // keep the pressed state of the children in sync with the focus
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On losing focus the checkbox pressed state is cleared too, while gaining focus presses
        // only the two texts.
        if(gainFocus) {
            titleView.setPressed(true);
            summaryView.setPressed(true);
        }
        else {
            titleView.setPressed(false);
            summaryView.setPressed(false);
            checkBox.setPressed(false);
        }
    }
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = super.onKeyUp(keyCode, event);

		// The ACTION_UP constant of MotionEvent has the same value as KeyEvent's ACTION_UP, so
		// this matches key releases.
		switch(event.getAction())
		{		
			case MotionEvent.ACTION_UP:
			{
				if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					// we should set this state in case the view is deselected, but the focus still remains.
					titleView.setPressed(true);
					summaryView.setPressed(true);
					checkBox.setPressed(false);
				}
			}
			break;
		} //end switch action
		
		return(result);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{	
		boolean result = false;
		result = super.onTouchEvent(e);
		
		switch(e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				titleView.setPressed(true);
				summaryView.setPressed(true);
				checkBox.setPressed(true);
				setPressed(true);
			}
			break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			{
				// After a touch ends, the texts stay pressed only if the view keeps focus,
				// matching the focus handling.
				titleView.setPressed(isFocused());
				summaryView.setPressed(isFocused());
				checkBox.setPressed(false);
				setPressed(isFocused());
			}
			break;
			
			case MotionEvent.ACTION_MOVE:
			{
				// if the touch moves more than 25 pixels above or below this view, clear the pressed states
				// of the child widgets so that the widgets won't enter in an undefined state
				if(e.getY() < -25)
				{
					titleView.setPressed(false);
                    summaryView.setPressed(false);
                    checkBox.setPressed(false);
                    setPressed(false);
				}
				
				if(e.getY() > (this.getHeight() + 25))
				{
					titleView.setPressed(false);
                    summaryView.setPressed(false);
                    checkBox.setPressed(false);
                    setPressed(false);
				}
			}
		}

		return(result);
	}

}
