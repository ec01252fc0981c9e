package com.lanrerex.app.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.lanrerex.app.vnotes.R;

/**
 * @class CheckableFrameLayout
 * A custom FrameLayout that implements a Checkable-like property.
 */
public final class CheckableFrameLayout extends FrameLayout implements Checkable {
	/** states whether this view is checked  */
    private boolean checked = false;
    
    /** The checkbox contained in this view */
    private CheckBox checkBox;
    
    /**
     * Constructor
     * 
     * @param context application's context
     * @param layoutResourceId the resource identifier of the layout to be used
     */
    public CheckableFrameLayout(final Context context, final int layoutResourceId) {
        // This view is built in code only, with the layout passed in; it needs a child with id
        // checkbox.
        super(context);
        // inflate the received layout
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(layoutResourceId, this, true);
        // get the layout child components
        checkBox = (CheckBox)findViewById(R.id.checkbox);
    }

    /**
     * Indicates the current state of this view: checked or unchecked.
     */
    public final boolean isChecked() {
        return checked;
    }
    
    /**
     * Change the checked state of this view.
     */
    public final void setChecked(boolean newState) {
    	checked = newState; 
        checkBox.setChecked(checked);
    }

    /**
     * Inverts the checked state of this view.
     */
    public final void toggle() {
        setChecked(!checked);
    }
    
}
