/*
 * List view whose layout pass can be frozen: while setLayoutLocked(true) is in effect, onLayout
 * skips the superclass, so children keep their current positions until it is unlocked.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CM_ListView extends ListView
{
	boolean layoutLocked = false;

	public CM_ListView(Context c, AttributeSet as)
	{
		super(c, as);
	}

	public final void setLayoutLocked(boolean locked)
	{
		layoutLocked = locked;
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if(layoutLocked == false)
		{
			super.onLayout(changed, left, top, right, bottom);
		}
	}
}
