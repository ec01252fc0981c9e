/*
 * Acts on a button press in dialog 123 or 124. It first discards that dialog from the activity,
 * then starts a login through SocialShareManager.getInstance2(). Dialog 124 uses the variant that
 * takes request code 15. Any other dialog id does nothing.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

final class DialogActionClickListener implements DialogInterface.OnClickListener {
    final VnoteDialogManager controller;
    final int dialogId;
    final Activity activity;

    DialogActionClickListener(VnoteDialogManager controller, int dialogId, Activity activity) {
        this.controller = controller;
        this.dialogId = dialogId;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The stored dialog id picks the action; whichButton is never read, so every button of the
        // dialog behaves the same.
        if (dialogId == 123) {
            activity.removeDialog(123);
            SocialShareManager.getInstance2().startOAuthLogin(activity);
        } else if (dialogId == 124) {
            activity.removeDialog(124);
            SocialShareManager.getInstance2().startOAuthLoginForResult(activity, 15);
        }
    }

}
