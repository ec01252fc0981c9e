/*
 * Drop-down window that lists folders under an anchor view. The constructor inflates the list and
 * its FolderListAdapter. showAsDropDown or showAtAnchor sizes and shows the window, and
 * refreshPosition resizes it or shows it again. A row click dismisses the window and posts a
 * PopupActionRunnable to open that folder. anchorView must be set before any sizing, because
 * computeWidth reads it on API 14 and later.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public final class FolderPopup extends PopupWindow implements AdapterView.OnItemClickListener {
	Activity activity;
	private ListView listView;
	private FolderListAdapter adapter;
	/**
	 * Id of the folder already open. Clicking its own row only dismisses the popup.
	 */
	private int selectedId;
	private int width;
	View anchorView;
	private Context context;
	
	FolderPopup(Context aContext, Activity anActivity, int activeFolder, int activeFolderMsgCount) {
		super(aContext);
		activity = anActivity;

		selectedId = activeFolder;
		this.context = aContext;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout folderView = (LinearLayout)inflater.inflate(R.layout.folder_list_view, null, false);
		listView = (ListView)folderView.findViewById(android.R.id.list);
		adapter = new FolderListAdapter(context, selectedId, activeFolderMsgCount);
		listView.setAdapter(adapter);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.inbox_drop_down_bg));
		setContentView(folderView);
		setFocusable(true);
		listView.setFocusable(true);
		listView.setOnItemClickListener(this);
		listView.setEnabled(true);
	}
	
	/**
	 * On API below 14 the width is three quarters of the display width, so 480 px gives 360. On
	 * API 14 and later it is the left edge of composeArea inside anchorView. In both cases the
	 * width field keeps the full display width.
	 */
	private int computeWidth(){
		width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int xinset = width * 3 / 4;
		
		//On API 14 and later the popup width follows the left edge of the compose area
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			xinset = ((LinearLayout)anchorView.findViewById(R.id.composeArea)).getLeft();
		}
		
		return xinset;
	}
	
	public void refreshPosition(){
		if(isShowing()){
			//On API 14 and later, dismiss and show the window again after a delay
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// The window is shown again 200 ms later by PopupShowRunnable, which recomputes
				// the width through showAtAnchor.
				dismiss();
				new Handler().postDelayed(new PopupShowRunnable(this), 200);
			}
			else{
				super.setWidth(computeWidth());
				super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				update(anchorView, computeWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	public void updateCounts(int newCount, boolean refreshAll){
		adapter.updateCounts(newCount, refreshAll);
	}
	
	public void setAnchorView(View anchor){
		anchorView = anchor;
	}
	
	public void showAtAnchor(){
		super.setWidth(computeWidth());
		super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	super.showAsDropDown(anchorView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
		// The list row id is the folder id. Posting with zero delay runs the folder switch after
		// this dismiss has returned, on the current thread's looper.
		if(parent == listView && selectedId != id){
			new Handler().postDelayed(new PopupActionRunnable(this, id), 0);
		}
	}
	
	@Override
	public void setContentView(View aView){
		super.setContentView(aView);
	}

	@Override
	public void showAsDropDown(View anchor){
		anchorView = anchor;
		super.setWidth(computeWidth());
		super.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			super.showAsDropDown(anchor);
		} else {
			// Before API 14 the drop-down is drawn 7 pixels higher.
			super.showAsDropDown(anchor, 0, -7);
		}
	}
}
