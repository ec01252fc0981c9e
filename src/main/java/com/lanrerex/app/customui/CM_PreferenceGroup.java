/*
 * Preference that lets the platform summary text wrap to at most four lines each time its row view
 * is bound; the rest of the row is bound as for a plain Preference.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CM_PreferenceGroup extends Preference
{
	public CM_PreferenceGroup(Context c, AttributeSet attrs)
    {
        super(c, attrs);
    }

    protected void onBindView(View view)
    {
        super.onBindView(view);

        if(view!=null)
        {
	        TextView subTitle = (TextView)view.findViewById(android.R.id.summary);

	        if(subTitle!=null)
	        {
	        	subTitle.setMaxLines(4);
	        }
        }
    }
}
