/*
 * Confirms unsubscribing from the current plan. It sends an unsubscribe request with the plan type
 * and a Bundle carrying the plan name under the key planame, then swaps dialog 106 for dialog 116.
 * When there is no current plan, the name comes from SubscriptionManager.getPlanName for type -1
 * with an empty default.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanrerex.integration.logging.Logger;

/**
 * Sends the unsubscribe request for the current plan and shows dialog 116.
 */
final class UnsubscribeChoiceClickListener implements DialogInterface.OnClickListener {

  final VnoteDialogManager controller;
  final DialogQueueManager owner;
  final Activity activity;

  UnsubscribeChoiceClickListener(VnoteDialogManager controller, DialogQueueManager owner, Activity activity) {
    this.controller = controller;
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    VttPlan currentAccount = SubscriptionManager.getSubscription().currentPlan;
    // -1 marks the absence of a current plan and is passed on as both the request's plan type and
    // the selected index.
    int currentPlanType = ((currentAccount != null) ? currentAccount.planType : -1);
    String planName;
    if (currentAccount != null) {
      planName = currentAccount.getName();
    } else {
      VnoteManager.getCachedVttSubscription();
      planName = SubscriptionManager.getPlanName(currentPlanType, "");
    }
    Bundle mExtras = new Bundle();
    mExtras.putString("planame", planName);

    // The cached subscription gets the plan type as selected index and state 5 before the request
    // goes out; provision-pending 5 is set right after.
    VnoteManager.getCachedVttSubscription().setSelectedIndex(currentPlanType);
    VnoteManager.getCachedVttSubscription().setState(5);
    VnoteManager.dispatchSubscriptionRequest(
        "com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES",
            currentPlanType,
            mExtras);
    VnoteManager.getInstance().setVttProvisionPending(5);
    Logger.logInfo(6, "Displaying dialog DIALOG_UNSUBSCRIBE_CHOICE");
    // With an owner, dialog 116 is queued at the owner's high priority before 106 is removed.
    // Without one, the activity shows and removes them directly.
    if (owner != null) {
      owner.showDialogWithPriority(116, owner.highPriority);
      owner.removeDialog(106);
    } else {
      activity.showDialog(116);
      activity.removeDialog(106);
    }
  }
}
