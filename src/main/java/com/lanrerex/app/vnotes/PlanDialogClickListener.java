/*
 * On a view click, closes the tip dialog and picks the next dialog from the manager's oobeState.
 * State 1 shows 103, and state 2 shows a dialog chosen by the number of visible plans. Any other
 * state shows nothing further, and all dialogs go straight to the Activity.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;
import com.lanrerex.app.customui.TipDialog;

final class PlanDialogClickListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final TipDialog dialog;
    final Activity activity;

    PlanDialogClickListener(VnoteDialogManager vnotedialogmanager, TipDialog tipdialog, Activity activity)
    {
        super();
        screen = vnotedialogmanager;
        dialog = tipdialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        if(screen.oobeState == 1)
        {
            activity.showDialog(103);
        } else
        if(screen.oobeState == 2)
        {
            VnoteManager.getCachedVttSubscription();
            // Worked: a count of 3 shows 110, a count of 1 shows 108, and 0 shows nothing after
            // the dismissal.
            int i = SubscriptionManager.getVisiblePlanCount();
            if(i > 1)
                activity.showDialog(110);
            else
            if(i == 1)
                activity.showDialog(108);
        }
    }

}
