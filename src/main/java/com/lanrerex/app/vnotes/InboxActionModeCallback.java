/*
 * Runs the inbox's multi-select action mode. Each check change rewrites the count header and
 * select-all icon, and the first check after a reset hides mark-as-read or mark-as-unread
 * depending on that row's heard flag. A menu tap collects the checked rows' adapter ids, then
 * deletes, moves to the SD card or marks them, or shows a dialog instead. The inbox's checkedIds,
 * mMwiShown, actionMode, headerText and titleButton fields are shared state.
 */
package com.lanrerex.app.vnotes;

import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

final class InboxActionModeCallback
  extends MultiChoiceCallbackBase
{
  final CM_VnoteInbox inbox;
  /**
   * Reset in onCreateActionMode; if still false in onDestroyActionMode, the inbox's checked ids
   * are emptied.
   */
  private boolean actionTaken = false;
  
  InboxActionModeCallback(CM_VnoteInbox inbox)
  {
    super(inbox);
    this.inbox = inbox;
  }
  
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    int itemId = 1;
    if (this.inbox.checkedIds != null) {
      this.inbox.checkedIds.clear();
    }
    SparseBooleanArray checkedItemPositions = inbox.listView.getCheckedItemPositions();
    
    List arrayIds = new Vector();
    for (int i = 0; i < inbox.mAdapter.getCount(); i++) 
    {
    	if (checkedItemPositions.get(i))
        {
        	// Adapter ids are long; the cast keeps only the low 32 bits, so an id above
        	// Integer.MAX_VALUE changes value.
        	itemId = (int)inbox.mAdapter.getItemId(i);
    		arrayIds.add(new Integer(itemId));
        }
    }	
    
    boolean finishMode = true;
    switch (item.getItemId())
    {
    case R.id.menu_cab_delete:
      // Delete mode 2 shows dialog 46 and deletes nothing; otherwise a getInboxCount result of 150
      // or more shows dialog 44, so 149 proceeds and 150 is blocked.
      if (VnoteManager.getInstance().getDeleteMode() == 2)
      {
        this.inbox.showDialog(46);
        finishMode = false;
      }
      else if (VnoteUtils.getInboxCount(this.inbox.getApplicationContext(), 6) >= 150)
      {
        this.inbox.showDialog(44);
        finishMode = false;
      }
      else
      {
        this.inbox.checkedIds = this.inbox.getCheckedIds();
        this.inbox.startBatchDelete();
        this.actionTaken = true;
      }
      break;
    case R.id.menu_cab_move_to_sd_card:
      if (VnoteUtils.isSdCardMounted())
      {
    	if( !VnoteUtils.isSdCardMounted())
    	{
    	  this.inbox.showDialog(142);
    	  return true;
    	}
    	// No free storage shows dialog 140 and returns true at once, skipping the finish step and
    	// the mMwiShown reset, so the mode stays open.
    	if( !VnoteUtils.hasFreeStorage())
    	{
    	  this.inbox.showDialog(140);
    	  return true;
    	} 
    	this.inbox.checkedIds = this.inbox.getCheckedIds();
    	
        this.inbox.startBatchMove();
        this.actionTaken = true;
      }
      else
      {
        // Without a mounted card, dialog 126 is shown, but finishMode stays true, so the mode
        // still ends.
        this.inbox.showDialog(126);
      }
      break;
    case R.id.menu_cab_mark_as_read:{
    	ArrayList<Integer> itemIds = new ArrayList<Integer>();
    	itemIds.addAll(arrayIds);
      inbox.markMessages(1, itemIds, null);
    }break;
    // Only rows accepted by isRead are sent. itemIds (cursor column 0) and attachmentIds
    // (column 7) stay parallel, index by index.
    case R.id.menu_cab_mark_as_unread:{
    	ArrayList<Integer> itemIds = new ArrayList<Integer>();
    	ArrayList<Integer> attachmentIds = new ArrayList<Integer>();
        for (int i = 0; i < inbox.mAdapter.getCount(); i++)
	    {
        	if (checkedItemPositions.get(i))
        	{
        		Cursor item2 = (Cursor)inbox.mAdapter.getItem(i);        		
        		 if (CM_VnoteInbox.isRead(item2))
    	    	 {
    	    		 itemIds.add((int) item2.getLong(0));
    	    		 attachmentIds.add((int) item2.getInt(7));
    	    	 }
        		
        	}
	    }
      inbox.markMessages(2, itemIds, attachmentIds);
    }break;
    }
    // actionTaken is set before mode.finish(), so onDestroyActionMode sees it and keeps the
    // checked ids.
    if (finishMode)
    {
      this.actionTaken = true;
      this.inbox.invalidateOptionsMenu();
      mode.finish();
    }
    // Reset after each tap that reaches here, so the next check again chooses which mark item to
    // hide.
    inbox.mMwiShown = false;
    return false;
  }
  
  public final boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    this.actionTaken = false;
    mode.getMenuInflater().inflate(R.menu.cab_inbox, menu);
    return true;
  }
  
  public final void onDestroyActionMode(ActionMode mode)
  {
    super.onDestroyActionMode(mode);
    inbox.actionMode = null;
    inbox.mMwiShown = false;
    // A mode closed with no action empties the inbox's checkedIds list in place rather than
    // replacing it.
    if (!this.actionTaken) {
      this.inbox.checkedIds.removeAll(this.inbox.checkedIds);
    }
  }
  
  public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
  {
    // The header is the checked count, then a space, then the selected string; for example, 3
    // checked rows give a text starting "3 ".
    this.inbox.headerText.setText(new StringBuffer().append(this.inbox.listView.getCheckedItemCount()).append(" " + this.inbox.getString(R.string.selected)).toString());
    this.inbox.titleButton.setText(R.string.check_all);
    if (this.inbox.listView.getCheckedItemCount() == this.inbox.listView.getCount()) {
      this.inbox.titleButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getThemedResource(this.inbox, 94, R.drawable.ic_action_check_all), 0, 0, 0);
    } else {
      this.inbox.titleButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getThemedResource(this.inbox, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
    }
    // Only the first check after mMwiShown was cleared inspects a row; later checks keep the menu
    // unchanged.
    if (checked && !this.inbox.mMwiShown)
    {
      VnoteCache cache = VnoteManager.getVnoteCache(this.inbox.mDirId);
      PlaybackRequest item = new PlaybackRequest();
      
      cache.fillFromCursor(position, this.inbox.mCursor, item, inbox.getApplicationContext());
      long flags = item.getFlags();
      // Bit 0x2 marks the row heard. Flags 3 give 3 & 2 = 2, so mark-as-read is hidden; flags 1
      // give 0, so mark-as-unread is hidden.
      boolean isHeard = (flags & 0x2) > 0L;
      if (isHeard) {
        mode.getMenu().findItem(R.id.menu_cab_mark_as_read).setVisible(false);
      } else {
        mode.getMenu().findItem(R.id.menu_cab_mark_as_unread).setVisible(false);
      }
      this.inbox.mMwiShown = true;
    }
    this.inbox.checkedIds = this.inbox.getCheckedIds();
  }
  
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    super.onPrepareActionMode(mode, menu);
    this.inbox.actionMode = mode;
    mode.setCustomView(View.inflate(this.inbox.getApplicationContext(), VnoteManager.getInstance().getThemedResource(this.inbox, 148, R.layout.check_all_layout), null));
    this.inbox.headerText = ((TextView)mode.getCustomView().findViewById(R.id.titleCheckAll));
    this.inbox.titleButton = ((Button)mode.getCustomView().findViewById(R.id.checkAllCAB));
    // Each prepare call inflates a new custom view, replacing the inbox's headerText and
    // titleButton references.
    this.inbox.titleButton.setOnClickListener(new SelectAllClickListener(this, mode));
    this.inbox.headerText.setText(new StringBuffer().append(this.inbox.listView.getCheckedItemCount()).append(" " + this.inbox.getString(R.string.selected)).toString());
    return false;
  }
}
