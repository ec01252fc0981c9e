/*
 * Swaps the red button background for its alternate drawable whenever VnoteManager.isVttEnabled()
 * returns true; every other resource id reaches Button unchanged.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;

public class CM_Button extends Button
{
	public CM_Button(Context c, AttributeSet attr)
	{
		super(c, attr);
	}

	public void setBackgroundResource(int resid)
	{
		if(resid == R.drawable.btn_red)
		{
			if(VnoteManager.isVttEnabled())
			{
				resid = R.drawable.btn_red_htc;
			}
		}
		super.setBackgroundResource(resid);
	}

}
