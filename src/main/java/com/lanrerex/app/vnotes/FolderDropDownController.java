/*
 * Drives a folder screen's title bar: the folder name, the message-count texts, and a folder
 * drop-down opened from the title. init finds the views under the given root and sets the name for
 * the folder type and placeholder counts. It registers this object for clicks on the arrow, the
 * drop-down section, compose and back. It creates the FolderListPopup on the first call and reuses
 * it after that. setCount rewrites the counts and their visibility and forwards the total to an
 * open popup. updateOrientation repositions an open popup after rotation.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class FolderDropDownController
    implements android.view.View.OnClickListener
{

    private Activity activity;
    private TextView countText;
    private TextView newCountText;
    private TextView folderNameText;
    /**
     * The last total given to setCount, or 0 after init. It is passed to the popup when the popup
     * opens.
     */
    private int count;
    /**
     * Folder id from the caller. Types 1, 3, 5 and 6 get a title in init, and the type changes how
     * setCount formats the counts.
     */
    private int folderType;
    private FolderListPopup dropDown;
    private TextView endNewMessagesText;
    private TextView ofMessagesText;
    private TextView endMessagesText;
    private ImageView dropDownImage;
    private View rootView;
    /**
     * Package-visible so DropDownLayoutListener can copy the title section's height onto the
     * drop-down section.
     */
    View titleSection;
    View dropDownSection;
    private ImageButton composeButton;
    private ImageButton backButton;
    /**
     * Set true in the constructor and checked before the popup is opened.
     */
    private boolean dropDownEnabled;
    /**
     * The orientation last seen, so updateOrientation acts only on a real change.
     */
    private int orientation;

    /**
     * The orientation is read before init. dropDown is still null at this point, so init builds a
     * new popup.
     */
    public FolderDropDownController(Activity activity1, View view, int i)
    {
        dropDownEnabled = true;
        orientation = activity1.getResources().getConfiguration().orientation;
        init(activity1, view, i);
    }

    public final void setCount(int i)
    {
        // For type 5 while the SD card is not mounted, the call is ignored and the placeholders
        // set by init stay.
        if(!VnoteUtils.isSdCardMounted() && folderType == 5)
            return;
        count = i;
        String s = "0";
        String s1 = "0";
        // Type 3 shows two numbers: the total from i and a new-message text from
        // CM_VnoteInbox.getMessageCountText. Every other type shows only the total and leaves the
        // new-message text at "0".
        if(folderType == 3)
        {
            s1 = Integer.toString(count);
            s = CM_VnoteInbox.getMessageCountText();
        } else
        if(folderType == 5)
            if(!VnoteUtils.isSdCardMounted() && count == 0)
                s1 = "--";
            else
                s1 = Integer.toString(count);
        else
            s1 = Integer.toString(count);
        countText.setText(s1);
        newCountText.setText(s);
        // The open popup gets only this folder's count, with flag false, so the other folders are
        // not recounted.
        if(dropDown != null && dropDown.isShowing())
            dropDown.updateCounts(count, false);
        // Type 1 writes the count into the title: 1 gives "1 " plus the unsent title, and 3 gives
        // "3 " plus the title plus "s". The layout is looked up through the activity, not through
        // the root view.
        if(folderType == 1)
        {
            RelativeLayout relativelayout = (RelativeLayout)activity.findViewById(R.id.DropDownSection);
            relativelayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if(Integer.parseInt(s1) > 1)
                folderNameText.setText((new StringBuilder(String.valueOf(s1))).append(" ").append(activity.getResources().getString(R.string.unsent_title)).append("s").toString());
            else
                folderNameText.setText((new StringBuilder(String.valueOf(s1))).append(" ").append(activity.getResources().getString(R.string.unsent_title)).toString());
        }
        if(folderType != 3)
        {
            // Non-inbox folders show only the total count.
            newCountText.setVisibility(View.GONE);
            endNewMessagesText.setVisibility(View.GONE);
            ofMessagesText.setVisibility(View.GONE);
            countText.setVisibility(View.VISIBLE);
            endMessagesText.setVisibility(View.VISIBLE);
        } else
        if(s.equals("0"))
        {
            newCountText.setVisibility(View.GONE);
            endNewMessagesText.setVisibility(View.GONE);
            ofMessagesText.setVisibility(View.GONE);
        } else
        {
            newCountText.setVisibility(View.VISIBLE);
            endNewMessagesText.setVisibility(View.VISIBLE);
            ofMessagesText.setVisibility(View.VISIBLE);
        }
        // The singular label is used when the total is 1, and negative values also pass this test.
        // 0 and anything above 1 get the plural. For example, 0 gives messages, 1 gives message
        // and 2 gives messages.
        if(Integer.parseInt(s1) <= 1 && Integer.parseInt(s1) != 0)
            endMessagesText.setText(activity.getResources().getString(R.string.message));
        else
            endMessagesText.setText(activity.getResources().getString(R.string.messages));
    }

    /**
     * May be called again on the same instance. count resets to 0 and the listeners are registered
     * again. An existing popup keeps its adapter, only reloads folder names, and is anchored to
     * the new root.
     */
    public final void init(Activity activity1, View view, int i)
    {
        activity = activity1;
        folderType = i;
        folderNameText = (TextView)view.findViewById(R.id.folderName);
        countText = (TextView)view.findViewById(R.id.numMessages);
        newCountText = (TextView)view.findViewById(R.id.newMessages);
        count = 0;
        rootView = view;
        dropDownImage = (ImageView)rootView.findViewById(R.id.dropDownImage);
        titleSection = rootView.findViewById(R.id.TitleSection);
        dropDownSection = rootView.findViewById(R.id.DropDownSection);
        composeButton = (ImageButton)rootView.findViewById(R.id.ComposeSection);
        backButton = (ImageButton)rootView.findViewById(R.id.BackSection);
        endNewMessagesText = (TextView)rootView.findViewById(R.id.endnewMessages);
        ofMessagesText = (TextView)rootView.findViewById(R.id.ofMessages);
        endMessagesText = (TextView)rootView.findViewById(R.id.endMessages);
        // Older platforms: match the drop-down section height to the title section once laid out
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            titleSection.getViewTreeObserver().addOnGlobalLayoutListener(new DropDownLayoutListener(this));
        TextView textview = folderNameText;
        String s = "";
        // Types other than 1, 3, 5 and 6 leave the folder name empty.
        switch(folderType)
        {
        case 1:
            s = activity.getResources().getString(R.string.unsent_title);
            break;

        case 3:
            s = activity.getString(R.string.id_directory_name_inbox);
            break;

        case 5:
            s = activity.getString(R.string.id_directory_name_saved);
            break;

        case 6:
            s = activity.getString(R.string.id_directory_name_deleted);
            break;

        default:
            break;
        }
        textview.setText(s);
        String s1;
        // Type 5 without a mounted SD card shows "--" in both count fields and then hides every
        // count view. All other types start at "0".
        if(!VnoteUtils.isSdCardMounted() && i == 5)
            s1 = "--";
        else
            s1 = "0";
        countText.setText(s1);
        newCountText.setText(s1);
        if(folderType == 5 && !VnoteUtils.isSdCardMounted())
        {
            countText.setVisibility(View.GONE);
            newCountText.setVisibility(View.GONE);
            endNewMessagesText.setVisibility(View.GONE);
            endMessagesText.setVisibility(View.GONE);
            ofMessagesText.setVisibility(View.GONE);
        }
        // All four clicks come to this object, and onClick tells them apart by view identity.
        // Compose and back may be missing from the layout, hence the null checks.
        dropDownImage.setOnClickListener(this);
        dropDownSection.setOnClickListener(this);
        if(composeButton != null)
            composeButton.setOnClickListener(this);
        if(backButton != null)
            backButton.setOnClickListener(this);
        if(dropDown == null)
            dropDown = new FolderListPopup(rootView.getContext(), activity1, folderType, count);
        else
            dropDown.refreshFolderNames();
        // The anchor is the root view, which FolderListPopup also searches for composeArea when it
        // sizes itself.
        dropDown.setAnchor(rootView);
    }

    /**
     * Passing true keeps an open popup open; false closes it if it is showing.
     */
    public final void dismissDropDownIfNeeded(boolean flag)
    {
        if(dropDown != null && dropDown.isShowing() && !flag)
            dropDown.dismiss();
    }

    /**
     * Passing the stored value does nothing. A new value is stored, and an open popup is
     * repositioned.
     */
    public final void updateOrientation(int i)
    {
        if(orientation != i)
        {
            orientation = i;
            if(dropDown != null && dropDown.isShowing())
                dropDown.updatePosition();
        }
    }

    /**
     * Opening shows the popup under the root view, then refreshes every folder count with flag
     * true. This folder uses count, and the others are looked up again. Compose starts the record
     * form through VnoteUtils with 100 and 0, and back finishes the activity.
     */
    public final void onClick(View view)
    {
        if(dropDownEnabled && (view == dropDownImage || view == dropDownSection))
        {
            dropDown.showAsDropDown(rootView);
            dropDown.updateCounts(count, true);
            return;
        }
        if(view == composeButton)
        {
            VnoteUtils.startRecordForm(activity, 100, 0);
            return;
        }
        if(view == backButton)
            activity.finish();
    }
}
