/*
 * Horizontal scroll view with a pending-scroll flag: beginScroll sets it, setTargetX clears it
 * while storing an offset, and isScrolling reads it.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CM_HorizontalScrollView extends HorizontalScrollView
{
	boolean scrollLocked = false;
	int     scrollTarget = 0;
	boolean scrollPending;

	public CM_HorizontalScrollView(Context c, AttributeSet attr)
	{
		super(c, attr);
	}

	/**
	 * A pending mark stays set until setTargetX records an offset, which clears it.
	 */
	public final void beginScroll()
	{
		this.scrollPending = true;
	}

	public final void setTargetX(int offs)
	{
		this.scrollPending = false;
		this.scrollTarget = offs;
	}

	public boolean arrowScroll(int dir)
	{
		// Starting at true reports the key as consumed, so while scrollLocked is false arrow keys
		// are swallowed and nothing scrolls.
		boolean result = true;
		if(scrollLocked == true)
		{
			result = super.arrowScroll(dir);
		}
		
		return result;
	}

	public final boolean isScrolling()
	{
		return scrollPending;
	}

}
