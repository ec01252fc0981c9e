/*
 * On a view click, closes the tip dialog and picks the next dialog from the manager's oobeState.
 * State 1 shows 103. State 2 counts the visible plans and shows 100 when there are several or 108
 * when there is exactly one, logging which case applied. Other states, or zero plans, show nothing
 * more.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.view.View;
import com.lanrerex.app.customui.TipDialog;
import com.lanrerex.integration.logging.Logger;

final class UpgradeDialogClickListener
    implements android.view.View.OnClickListener
{

    final VnoteDialogManager screen;
    final TipDialog dialog;
    final Activity activity;

    UpgradeDialogClickListener(VnoteDialogManager vnotedialogmanager, TipDialog tipdialog, Activity activity)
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
            // Worked: a count of 4 logs the "size > 1" line and shows 100. Unlike
            // PlanDialogClickListener, the several-plan case here opens 100 rather than 110.
            int i = SubscriptionManager.getVisiblePlanCount();
            if(i > 1)
            {
                Logger.logInfo(6, "PG: paid plan size > 1 ");
                activity.showDialog(100);
            } else
            if(i == 1)
            {
                Logger.logInfo(6, "PG: paid plan size == 1 ");
                activity.showDialog(108);
            }
        }
    }
}
