/*
 * Handles a click in a subscription dialog and ignores which item was chosen. On build type 2 it
 * shows the analytics consent dialog, through the dialog queue at low priority if one was given or
 * directly on the activity if not. On any other build type it goes straight to
 * SubscriptionDialogs.startSubscription.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;
import com.lanrerex.build.BuildConfig;

/**
 * Click listener that either shows dialog 134 or passes on to
 * <code>onSubOptionItemSelect</code>, depending on the build type.
 */
final class SubscribeDialogListener implements DialogInterface.OnClickListener
{
    private final SubscriptionDialogs host;
    private final Activity activity;
    /**
     * May be null; onClick then falls back to Activity.showDialog.
     */
    private final DialogQueue callback;
    
    SubscribeDialogListener(final SubscriptionDialogs host, final DialogQueue callback, final Activity activity)
    {
        this.host = host;
        this.callback = callback;
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int item)
    {
        if (BuildConfig.buildType == 2)
        {
            if (callback != null)
            {
                callback.showDialogWithPriority(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE, DialogQueue.lowPriority);
            }
            else
            {
                activity.showDialog(SubscriptionDialogs.DIALOG_ANALYTICS_AGREE_NOT_AGREE);
            }
        }
        else
        {
            SubscriptionDialogs.startSubscription(host, activity, callback);
        }
    }
}
