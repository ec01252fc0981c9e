/*
 * Button handler shared by the social sign-in failure dialogs. The dialog id given at construction
 * picks the action, and any other id makes the click do nothing.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class SubscribeRetryClickListener implements DialogInterface.OnClickListener {
    
    final SubscriptionDialogs owner;
    final int dialogId;
    final Activity activity;
    SubscribeRetryClickListener(SubscriptionDialogs d, int dlgId, Activity act) {
        owner = d;
        dialogId = dlgId;
        activity = act;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // For the Facebook failure dialog, it removes that dialog and then logs the user out of
        // Facebook through the share manager.
        if(dialogId == SubscriptionDialogs.DIALOG_FACEBOOK_AUTHENTICATION_FAILURE)
        {
            activity.removeDialog(SubscriptionDialogs.DIALOG_FACEBOOK_AUTHENTICATION_FAILURE);
            SocialShareManager.getInstance2().logoutFacebook(activity);
        }
        else
        if(dialogId == SubscriptionDialogs.DIALOG_TWITTER_AUTHENTICATION_FAILURE)
        {
            // For the Twitter failure dialog, it removes the dialog and retries the OAuth sign-in,
            // passing 15 to retryOAuthLogin.
            activity.removeDialog(SubscriptionDialogs.DIALOG_TWITTER_AUTHENTICATION_FAILURE);
            SocialShareManager.getInstance2().retryOAuthLogin(activity, 15);
        }
    }
}
