/*
 * Toggles selection from the action bar's check-all button. If every list row is already checked,
 * it shows the uncheck-all icon and finishes the action mode; otherwise it checks rows 0 to count
 * minus 1 one by one.
 */
package com.lanrerex.app.vnotes;

import android.view.ActionMode;
import android.view.View;

final class SelectAllClickListener
  implements View.OnClickListener
{
  final InboxActionModeCallback actionCallback;
  final ActionMode mode;
  
  SelectAllClickListener(InboxActionModeCallback paramInboxActionModeCallback, ActionMode paramActionMode)
  {
    this.actionCallback = paramInboxActionModeCallback;
    this.mode = paramActionMode;
  }
  
  public final void onClick(View paramView)
  {
    if (this.actionCallback.inbox.listView.getCheckedItemCount() == this.actionCallback.inbox.listView.getCount())
    {
      this.actionCallback.inbox.titleButton.setCompoundDrawablesWithIntrinsicBounds(VnoteManager.getInstance().getThemedResource(this.actionCallback.inbox, 93, R.drawable.ic_action_uncheck_all), 0, 0, 0);
      this.mode.finish();
      return;
    }
    // Each setItemChecked call can fire the multi-choice check callback, which refreshes the
    // header and icon for every row.
    for (int i = 0;; i++)
    {
      if (i >= this.actionCallback.inbox.listView.getCount()) {
        return;
      }
      this.actionCallback.inbox.listView.setItemChecked(i, true);
    }
  }
}
