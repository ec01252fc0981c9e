package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Implement list customization for share activities
public final class ShareActivityAdapter extends ArrayAdapter
{
	Activity activity;
	Object[] items;
	int layoutId;
	LayoutInflater inflater;
	
	
	/**
	 * items must hold ShareTarget objects, because getView casts each one.
	 */
	public ShareActivityAdapter(final Activity activity, final Object[] items)
	{
		super(activity, R.layout.share_activity_list_item, items);
		this.activity = activity;
		this.items = items;
		this.layoutId = R.layout.share_activity_list_item;
		this.inflater = activity.getLayoutInflater();
	}

	
	@Override
	public final View getView(final int position, final View view, final ViewGroup parent)
	{
		ShareActivityViewHolder viewHolder;
		View targetView = view;
		// A recycled view reuses the holder in its tag, and a new view gets a new holder.
		if(targetView == null)
		{
			// New view invoked
			targetView = inflater.inflate(this.layoutId, null);
			
			// Create a new holder to speed up constructing the view
			viewHolder = new ShareActivityViewHolder();
			viewHolder.label = (TextView)targetView.findViewById(R.id.activityLabel);
			viewHolder.icon = (ImageView)targetView.findViewById(R.id.activityIcon);
			// Set the tag to contain our holder
			targetView.setTag(viewHolder);
		}
		else
		{
			// View is being recycled, use our saved holder
			viewHolder = (ShareActivityViewHolder)targetView.getTag();
		}
		
		// Show the target application's label and icon
		viewHolder.label.setText(((ResolveEntry)this.items[position]).resolveInfo.activityInfo.applicationInfo.loadLabel(this.activity.getPackageManager()).toString());
		// Label and icon are loaded again through the package manager on every bind, with no
		// caching.
		viewHolder.icon.setImageDrawable(((ResolveEntry)this.items[position]).resolveInfo.activityInfo.applicationInfo.loadIcon(this.activity.getPackageManager()));
		
		return(targetView);
	}
	
	
}
