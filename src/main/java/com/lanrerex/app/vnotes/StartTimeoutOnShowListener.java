/*
 * When its dialog appears, it queues an empty message 2 on the controller's timeoutHandler to
 * arrive 60000 ms, one minute, later. DismissDialog253KeyListener removes the same message when
 * Back closes dialog 253.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;

final class StartTimeoutOnShowListener implements DialogInterface.OnShowListener {
    final VnoteDialogManager controller;

    StartTimeoutOnShowListener(VnoteDialogManager controller) {
        this.controller = controller;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        controller.timeoutHandler.sendEmptyMessageDelayed(2, 60000L);
    }
}
