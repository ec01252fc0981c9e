/*
 * Popup listing the folders, shown under the title bar by FolderDropDownController. The
 * constructor inflates the list layout and binds a FolderListAdapter for the current folder. The
 * width is recomputed on every show: from the anchor's compose area on newer platforms, or three
 * quarters of the screen on older ones. Picking another folder dismisses the popup and posts a
 * FolderSelectRunnable that navigates there. On rotation, updatePosition shows the popup again or
 * resizes it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

public final class FolderListPopup extends PopupWindow
    implements android.widget.AdapterView.OnItemClickListener
{

    /**
     * Package-visible so FolderSelectRunnable can start the chosen folder's screen from this
     * activity.
     */
    Activity activity;
    private Context context;
    /**
     * The view the popup sizes itself against. It is set by setAnchor or showAsDropDown and must
     * be set before any width is computed.
     */
    private View anchorView;
    private ListView listView;
    private int screenWidth;
    /**
     * The folder on screen; picking it again does not navigate.
     */
    private int folderId;
    private FolderListAdapter adapter;

    /**
     * j is the current folder's count, passed on so the adapter does not count it again. The
     * background comes from VnoteManager.getResourceIdAttr, with inbox_drop_down_bg as the
     * fallback.
     */
    FolderListPopup(Context context1, Activity activity1, int i, int j)
    {
        super(context1);
        activity = activity1;
        folderId = i;
        context = context1;
        LinearLayout linearlayout = (LinearLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.folder_list_view, null, false);
        listView = (ListView)linearlayout.findViewById(android.R.id.list);
        adapter = new FolderListAdapter(context, i, j);
        listView.setAdapter(adapter);
        Resources resources = context.getResources();
        VnoteManager.getInstance();
        setBackgroundDrawable(resources.getDrawable(VnoteManager.getResourceIdAttr(context1, 109, R.drawable.inbox_drop_down_bg)));
        setContentView(linearlayout);
        setFocusable(true);
        listView.setFocusable(true);
        listView.setOnItemClickListener(this);
        listView.setEnabled(true);
    }

    /**
     * Height -2 means wrap content, so the popup is as tall as its list rows.
     */
    private void applyWidth()
    {
        super.setWidth(computeWidth());
        super.setHeight(-2);
    }

    /**
     * Also caches the display width. On ICE_CREAM_SANDWICH and later, the width is the left edge
     * of composeArea inside the anchor, so the popup ends where that area starts. Older platforms
     * use three quarters of the screen; for example, 480 px gives 360. anchorView must already be
     * set.
     */
    private int computeWidth()
    {
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            LinearLayout linearlayout = (LinearLayout)anchorView.findViewById(R.id.composeArea);
            return linearlayout.getLeft();
        } else
        {
            return (screenWidth * 3) / 4;
        }
    }

    public final void refreshFolderNames()
    {
        adapter.refreshNames(context);
    }

    public final void updateCounts(int i, boolean flag)
    {
        adapter.updateCounts(i, flag);
    }

    public final void setAnchor(View view)
    {
        anchorView = view;
    }

    /**
     * Does nothing while hidden. On newer platforms the popup is dismissed and shown again 200 ms
     * later by FolderPopupShowRunnable, which reapplies the width. Older platforms resize it in
     * place through update.
     */
    public final void updatePosition()
    {
        if(!isShowing())
            return;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            dismiss();
            (new Handler()).postDelayed(new FolderPopupShowRunnable(this), 200L);
        } else
        {
            applyWidth();
            update(anchorView, computeWidth(), -2);
            return;
        }
    }

    /**
     * Shows against the stored anchor, unlike showAsDropDown, which takes a new one.
     */
    public final void showDropDown()
    {
        applyWidth();
        super.showAsDropDown(anchorView);
    }

    /**
     * Every pick closes the popup. Navigation is posted instead of run directly, and only when the
     * row's id differs from the current folder.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        dismiss();
        if(adapterview == listView && folderId != l)
            (new Handler()).postDelayed(new FolderSelectRunnable(this, l), 0L);
    }

    public final void setContentView(View view)
    {
        super.setContentView(view);
    }

    /**
     * Stores the view as the anchor before sizing, because computeWidth searches it on newer
     * platforms. Older platforms pass explicit zero offsets.
     */
    public final void showAsDropDown(View view)
    {
        anchorView = view;
        applyWidth();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            super.showAsDropDown(view);
            return;
        } else
        {
            super.showAsDropDown(view, 0, 0);
            return;
        }
    }
}
