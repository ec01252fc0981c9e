/*
 * Click listener that retries with the trial plan. It puts the cached subscription into state 3
 * with the trial plan's index selected. It then removes dialog 103 and asks the dialog manager to
 * start the trial subscription for the activity and owner.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Selects the trial plan, removes dialog 103 and starts the trial subscription.
 */
final class RetryDialogClickListener implements DialogInterface.OnClickListener {

  final VnoteDialogManager controller;
  final Activity activity;
  final DialogQueueManager owner;

  RetryDialogClickListener(VnoteDialogManager controller, Activity activity, DialogQueueManager owner) {
    this.controller = controller;
    this.activity = activity;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    VnoteManager.getCachedVttSubscription();
    int tpIndex = SubscriptionManager.findTrialPlanId();
    // State and selected index are set before startTrialSubscription runs, so it starts with both
    // already in place.
    VnoteManager.getCachedVttSubscription().setState(3);
    VnoteManager.getCachedVttSubscription().setSelectedIndex(tpIndex);
    activity.removeDialog(103);
    controller.startTrialSubscription(activity, owner);
  }
}
