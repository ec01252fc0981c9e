/*
 * Linear layout that calls the registered CompletionListener's onDone after every layout pass,
 * once its children are placed, and claims any touch that reaches its own onTouchEvent.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CM_LinearLayout extends LinearLayout
{
	CompletionListener layoutListener;

	public CM_LinearLayout(Context c, AttributeSet a)
	{
		super(c, a);
	}

	public final void setLayoutListener(CompletionListener l)
	{
		this.layoutListener = l;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		if(layoutListener != null)
		{
			layoutListener.onDone();
		}
	}

	/**
	 * Returning true marks the touch as handled here, so it is not passed up to the parent.
	 */
	public boolean onTouchEvent(MotionEvent e)
	{
		//swallow it
		return true;
	}

}
