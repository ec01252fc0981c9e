/*
 * Image button that swaps three known background drawables for their alternate versions when
 * VnoteManager.isVttEnabled() returns true. Its padding stays the same across every background
 * change, whichever id is passed.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;

public class CM_ImageButton extends ImageButton
{
	public CM_ImageButton(Context c, AttributeSet as)
	{
		super(c, as);
	}

	public void setBackgroundResource(int resid)
	{
		// Only the media player, call and delete drawables are remapped; any other id reaches the
		// superclass as given.
		if(resid == R.drawable.btn_media_player)
		{
			if(VnoteManager.isVttEnabled())
			{
				resid = R.drawable.btn_media_player_htc;
			}
		}
		else if(resid == R.drawable.btn_call)
		{
			if(VnoteManager.isVttEnabled())
			{
				resid = R.drawable.btn_call_htc;
			}
		}
		else if(resid == R.drawable.btn_delete)
		{
			if(VnoteManager.isVttEnabled())
			{
				resid = R.drawable.btn_delete_htc;
			}
		}

		// save paddings because they get lost after the bkg change
		int t = this.getPaddingTop();
		int b = this.getPaddingBottom();
		int l = this.getPaddingLeft();
		int r = this.getPaddingRight();

		super.setBackgroundResource(resid);
		
		// restore paddings
		this.setPadding(l, t, r, b);
	}

}
