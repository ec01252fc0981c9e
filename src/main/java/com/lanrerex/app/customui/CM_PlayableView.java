/*
 * Relative layout that looks up a child view by id on each call to update either the play/pause
 * image or the time text.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public class CM_PlayableView extends RelativeLayout
{
	public CM_PlayableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public final void setPlayPauseIcon(int resId)
	{
		ImageView img = (ImageView)findViewById(R.id.play_pause);

		// If the layout lacks this child, the call does nothing instead of throwing.
		if(img!=null)
		{
			img.setImageResource(resId);
		}
	}

	public final void setTimeText(String s)
	{
		TextView tv = (TextView)findViewById(R.id.time);

		if(tv!=null)
		{
			tv.setText(s);
		}
	}

}
