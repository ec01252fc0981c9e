/*
 * Backs the folder list inside FolderListPopup. Folder ids and names come from two resource arrays
 * that must line up index by index. A third array holds the display counts at the same indexes.
 * The current folder's count comes from the caller, other folders are counted through
 * VnoteUtils.countVnotesInDir, and id 3 is formatted by CM_VnoteInbox. Each row shows a radio
 * button checked only for the current folder, plus the name and the count in parentheses.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public final class FolderListAdapter extends BaseAdapter
{

    /**
     * Id of the folder being viewed. selectedIndex is its position in folderIds, and it stays 0
     * when no id matches.
     */
    private int selectedFolderId;
    private int selectedIndex;
    private int folderIds[];
    private String folderNames[];
    /**
     * Display strings built by setFolderCount, one for each folder id.
     */
    private String folderCounts[];
    private Context context;

    /**
     * selectedCount is used instead of a lookup for the current folder, so its count matches what
     * the caller already shows.
     */
    public FolderListAdapter(Context context1, int i, int selectedCount)
    {
        selectedFolderId = i;
        folderIds = context1.getResources().getIntArray(R.array.vnotes_directory_id_list);
        folderNames = context1.getResources().getStringArray(R.array.vnotes_directory_name_list);
        context = context1;
        folderCounts = new String[folderIds.length];
        for(int j = 0; j < folderIds.length; j++)
        {
            int k;
            if(selectedFolderId == folderIds[j])
            {
                selectedIndex = j;
                k = selectedCount;
            } else
            {
                k = VnoteUtils.countVnotesInDir(context, folderIds[j]);
            }
            setFolderCount(j, k);
        }

    }

    /**
     * Notifies the list after each single update, so a full refresh notifies once per folder.
     */
    private void setFolderCount(int i, int j)
    {
        if(folderIds[i] == 3)
            folderCounts[i] = CM_VnoteInbox.formatMessageCount(context, j);
        else
            folderCounts[i] = Integer.toString(j);
        notifyDataSetChanged();
    }

    /**
     * flag true recounts every folder, as when the popup opens. False updates only the selected
     * folder. For example, updateCounts(4, false) sets its text to "4", or to the inbox format
     * when the selected id is 3.
     */
    public final void updateCounts(int i, boolean flag)
    {
        if(flag)
        {
            for(int j = 0; j < folderIds.length; j++)
            {
                int k;
                if(selectedFolderId == folderIds[j])
                {
                    selectedIndex = j;
                    k = i;
                } else
                {
                    k = VnoteUtils.countVnotesInDir(context, folderIds[j]);
                }
                setFolderCount(j, k);
            }

        } else
        {
            setFolderCount(selectedIndex, i);
        }
    }

    /**
     * Reloads names from resources without notifying the list; ids and counts stay as they are.
     */
    public final void refreshNames(Context context1)
    {
        folderNames = context1.getResources().getStringArray(R.array.vnotes_directory_name_list);
    }

    public final int getCount()
    {
        return folderIds.length;
    }

    public final Object getItem(int i)
    {
        return folderNames[i];
    }

    /**
     * The item id is the folder id, not the position. FolderListPopup compares it with the current
     * folder to decide whether to navigate.
     */
    public final long getItemId(int i)
    {
        return (long)folderIds[i];
    }

    public final int getItemViewType(int i)
    {
        return R.layout.folder_list_item_view;
    }

    /**
     * Builds each row from folder_list_item_view; a count string "12" is shown as "(12)".
     */
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.folder_list_item_view, null, false);
        RadioButton radiobutton = (RadioButton)view1.findViewById(R.id.selectedFolderButton);
        if(i == selectedIndex)
            radiobutton.setChecked(true);
        else
            radiobutton.setChecked(false);
        ((TextView)view1.findViewById(R.id.folderName)).setText(folderNames[i]);
        ((TextView)view1.findViewById(R.id.numMessages)).setText((new StringBuilder("(")).append(folderCounts[i]).append(")").toString());
        return view1;
    }
}
