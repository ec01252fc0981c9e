/*
 * Contextual action bar callback for the host's multi-select list. On prepare it installs a custom
 * view and stores its title text, check-all button and the live ActionMode on the host. Each check
 * change refreshes the count text, the button icon and host.checkedIds, and menu items start a
 * multi-move or show dialog 32. On destroy it clears host.actionMode and empties checkedIds,
 * unless a successful move set movedToInbox.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

//Class used to implement action bar actions
final class SavedActionModeCallback extends MultiChoiceCallbackBase {
	/**
	 * Main context, needed for methods invocation
	 */
	final CM_VnoteSaved host;
	
    /**
     * set to true on move to inbox
     */
	private boolean movedToInbox = false;

    /**
    * Constructor for action mode callback
    * @param host the base context
    */
	SavedActionModeCallback(CM_VnoteSaved host) {
		super(host);
		this.host = host;
	}

    /**
     * Called when user clicks on ActionBar button
     */
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Every item counts as handled except unknown ids, which also end the mode.
        boolean consumed = true;

        switch (item.getItemId()) {
            case R.id.sd_menu_move_to_inbox: {
                // movedToInbox is set only when startMultiMove returns true, so the destroy run by
                // finish keeps checkedIds.
                if (CM_VnoteSaved.startMultiMove(host)) {
                    movedToInbox = true;
                    mode.finish();
                }
                break;
            }
            case R.id.sd_menu_delete: {
                // Delete only shows dialog 32 and leaves the mode open.
                host.showDialog(32);
                break;
            }
            default: {
                consumed = false;
                mode.finish();
                break;
            }
        }

        return consumed;
    }

    /**
     * Called when the action mode is created
     */
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Reset on each creation so a move in an earlier mode cannot stop this mode's selection
        // from being cleared.
        movedToInbox = false;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sd_card_menu_cab, menu);

        // Returning true lets the action mode start.
        return true;
    }

    /**
     * Called when the user exits the action mode
     */
    public final void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        host.actionMode = null;
        
        // Removing the collection from itself empties it. This is skipped when checkedIds is null
        // or after a successful move.
        if(null != host.checkedIds)
        	if (!movedToInbox) host.checkedIds.removeAll(host.checkedIds);
    }

    /*
    * Called when a list item is check from Contextual Action bar
    * @see android.widget.AbsListView.MultiChoiceModeListener#onItemCheckedStateChanged(android.view.ActionMode, int, long, boolean)
    */
    public final void onItemCheckedStateChanged(ActionMode mode, int position,
                                                long id, boolean checked) {

        // With 3 checked rows the text is 3, a space, then the selected string.
        host.messageText.setText(new StringBuffer().append(host.voicemailList.getCheckedItemCount()).
                append(" "+host.getString(R.string.selected)).toString());        
        // The label is the same in both states; only the icon changes.
        host.actionButton.setText(R.string.check_all);
        if(host.voicemailList.getCheckedItemCount()==host.voicemailList.getCount()){
        	host.actionButton.setCompoundDrawablesWithIntrinsicBounds(
				VnoteManager.getInstance().getResourceIdAttr(host,94,R.drawable.ic_action_check_all), 0, 0, 0);
        }
        else{
        	host.actionButton.setCompoundDrawablesWithIntrinsicBounds(
        			VnoteManager.getInstance().getResourceIdAttr(host,93,R.drawable.ic_action_uncheck_all), 0, 0, 0); 
        }
        
        // Refreshed on every change, so host.checkedIds matches the selection as of the latest
        // change.
        host.checkedIds = host.getCheckedIds();
    }

    /**
     * Called to refresh an action mode
     */
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        host.actionMode = mode;

        // A new custom view is inflated on each prepare, replacing the host's text and button
        // references.
        mode.setCustomView(View.inflate(host.getApplicationContext(), VnoteManager.getInstance().getResourceIdAttr(host,148,R.layout.check_all_layout), null));

        host.messageText = (TextView)mode.getCustomView().findViewById(R.id.titleCheckAll);
        host.actionButton = (Button)mode.getCustomView().findViewById(R.id.checkAllCAB);
        // The listener gets this callback and the mode so it can reach the host's list and finish
        // the mode.
        host.actionButton.setOnClickListener(new CheckAllClickListener3(this,mode));

        // With nothing checked, the title text is left as inflated.
        if(host.voicemailList.getCheckedItemCount()>0){
	        host.messageText.setText(new StringBuffer().append(host.voicemailList.getCheckedItemCount()).
                append(" "+host.getString(R.string.selected)).toString());
        }
        
        // Returns false, telling the framework the menu was not changed here.
        return false;
    }
}
