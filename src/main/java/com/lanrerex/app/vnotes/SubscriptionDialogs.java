/*
 * Builds, refreshes and sequences the app's dialogs, each keyed by an integer id, and drives the
 * subscription request flow that runs behind them. createDialog builds a new AlertDialog,
 * ProgressDialog, CustomAlertDialog or TipDialog for an id. It attaches listener objects that are
 * given this instance, the activity and, where passed, a DialogQueue. refreshDialog updates three
 * of those dialogs before they are shown again. startSubscription shows the please-wait dialog,
 * records pending state in the cached subscription and dispatches the request; on one path it also
 * arms a one-minute timeout message. The shared instance is registered with VnoteManager as a
 * message filter, and accept closes the wait dialog and cancels the timeout once the cached state
 * settles. The shared state is waitDialog, the handler's pending timeout messages and planType.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import com.lanrerex.app.customui.ChoiceAdapter;
import com.lanrerex.app.customui.CustomAlertDialog;
import com.lanrerex.app.customui.TipDialog;
import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.auth.DateTime;

import java.util.Vector;

/**
 * Implements MessageFilter so that, after getInstance registers it, VnoteManager can pass messages
 * to accept. The instance methods work on the handler, waitDialog and planType fields.
 * refreshDialog, buildChoiceList and startSubscription are static and act only through the
 * arguments they are given.
 */
public final class SubscriptionDialogs implements MessageFilter {

    /** Time to wait for vtt subscription API calls to complete. */
    private final static long SUBSCRIPTION_TIMEOUT = 60 * 1000;

    /** Message id of the subscription timeout. */
    static final int MSG_TIMEOUT = 1;

    /**
     * The single shared instance, created lazily by getInstance and registered with VnoteManager.
     * accept runs on this object, so the timeout and wait dialog it cancels and closes are the
     * ones held here.
     */
    static SubscriptionDialogs instance=null;

    /**
     * Holds the last ProgressDialog built for DIALOG_PLEASE_WAIT. It stays null until that case
     * runs. Building the dialog again replaces the reference, so dismissWaitDialog reaches only
     * the newest one.
     */
    private AlertDialog waitDialog = null;

    /** An instance of the handler to handle time out. */
    volatile Handler handler = new DialogMessageHandler(this);

    // Instances of user - reactive dialogs.
    public static final int DIALOG_CHOOSE_SUBSCRIPTIONS = 100;
    /**
     * Each id is a switch key in createDialog, and three of them also in refreshDialog. The same
     * values are passed to Activity.showDialog and removeDialog or to a DialogQueue, so each one
     * must stay unique, or the switch would not compile.
     */
    public static final int DIALOG_SUBSCRIBING_MONTHLY = 101;
    public static final int DIALOG_SUBSCRIBING_DAY = 102;
    public static final int DIALOG_TRY_VTT = 103;
    public static final int DIALOG_SUBSCRIPTION_MONTHLY_CONFIRM = 105;
    public static final int DIALOG_UNSUBSCRIBE_VTT = 106;
    public static final int DIALOG_SUBSCRIBING_GENERIC_CONFIRM = 107;
    public static final int DIALOG_SUBSCRIBE_SINGLE_PLAN = 108;
    public static final int DIALOG_SUBSCRIBING_GENERIC_TRIAL_ACTIVE_CONFIRM = 109;
    public static final int DIALOG_MANAGE_SUBSCRIPTIONS = 110;
    public static final int DIALOG_UNSUBSCRIBE_FREE_TRIAL = 111;
    public static final int DIALOG_UNSUBSCRIBED_CONFIRM = 112;
    public static final int DIALOG_SUBSCRIPTION_MONTHLY_WITH_TRIAL_CONFIRM = 113;
    public static final int DIALOG_FREE_TRIAL_UNSUBSCRIBED_CONFIRM = 114;
    public static final int DIALOG_FREE_TRIAL_ENDED_CONFIRM = 115;
    public static final int DIALOG_PLEASE_WAIT = 116;
    public static final int DIALOG_SUBSCRIPTION_TIMEOUT = 117;
    public static final int DIALOG_EXTERNAL_AUTHENTICATION_DATA_FAILURE = 118;
    public static final int DIALOG_TWITTER_DUPLICATE_POST = 119;
    public static final int DIALOG_TWITTER_TIMEOUT = 120;
    public static final int DIALOG_FACEBOOK_TIMEOUT = 121;
    public static final int DIALOG_FACEBOOK_DUPLICATE_POST = 122;
    public static final int DIALOG_FACEBOOK_AUTHENTICATION_FAILURE = 123;
    public static final int DIALOG_TWITTER_AUTHENTICATION_FAILURE = 124;
    public static final int DIALOG_SDCARD_MISSING_VERIFY = 125;
    public static final int DIALOG_SDCARD_UNAVAILABLE_NOTIFY = 126;
    public static final int DIALOG_SAVE_FOLDER_QUOTA_EXCEEDED = 127;
    public static final int DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED = 128;
    public static final int DIALOG_DUPLICATE_VNOTE = 129;
    public static final int DIALOG_BUY_OPTION_FOR_FREE_TRIAL = 130;
    public static final int DIALOG_MRC_UPGRADE_OPTION = 131;
    public static final int DIALOG_FACEBOOK_POST_LIMIT_EXCEEDED = 132;
    public static final int DIALOG_TWITTER_POST_LIMIT_EXCEEDED = 133;
    public static final int DIALOG_ANALYTICS_AGREE_NOT_AGREE = 134;
    public static final int DIALOG_PRIVACY_POLICY_VIEW = 135;
    public static final int DIALOG_DELETED_FOLDER_QUOTA_EXCEEDED = 136;
    public static final int DIALOG_CONFIRM_DELETE_ALL = 137;
    public static final int DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_NOTIFY = 138;
    public static final int DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_TO_RESTORE_NOTIFY = 139;
    public static final int DIALOG_SAVE_FOLDER_QUOTA_EXCEEDED_NOTIFY = 140;
    public static final int DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_MOVE_NOTIFY = 141;
    public static final int DIALOG_SAVE_FOLDER_MESSAGE_COUNT_EXCEEDED_NOTIFICATION = 142;
    public static final int DIALOG_SAVE_FOLDER_MESSAGE_COUNT_EXCEEDED = 143;
    public static final int DIALOG_PLAYBACK_PLAYERROR = 144;
    public static final int DIALOG_PLAYBACK_PREPARE_ERROR = 145;
    public static final int DIALOG_CANNOT_OPERATE_WHEN_CALLING = 146;
    public static final int DIALOG_RECORD_LIMIT_REACHED = 147;
    public static final int DIALOG_RECORD_OUT_OF_MEMORY = 148;
    public static final int DIALOG_RECORD_FAILED = 149;
    public static final int DIALOG_MOVE_14_7 = 150;
    public static final int DIALOG_UPSELL_DURING_FREE_TRIAL = 151;
    public static final int DIALOG_AUTO_FORWARD_REMINDER = 152;
    public static final int DIALOG_AUTO_FORWARD_ENABLED = 154;
    public static final int DIALOG_MULTI_MOVE_WAIT = 155;

    // Workflow dialogs (2xx).
    public static final int DIALOG_TIP_THE_BASICS = 200;
    public static final int DIALOG_TIP_THE_BASICS_ADVANCED = 201;
    public static final int DIALOG_TIP_OOBE_COACHMARKS = 202;
    public static final int DIALOG_TIP_OOBE_COACHMARKS_ADVANCED = 203;
    public static final int DIALOG_TIP_MESSAGE_LIST = 204;
    public static final int DIALOG_TIP_MESSAGE_LIST_ADVANCED = 205;
    public static final int DIALOG_TIP_MESSAGE_LIST_NO_FIRST_USE = 206;
    public static final int DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE = 207;
    public static final int DIALOG_TIP_MESSAGE_LIST_PREMIUM = 208;

    /**
     * These three ids sit in the 2xx range next to the tip dialogs but build ordinary alert
     * dialogs: a permanent-delete notice, a saved-folder move failure and a subscription error.
     */
    public static final int DIALOG_DELETE_PERMANENTLY_DIALOG_CONFIRM = 209;
    public static final int DIALOG_INBOX_SAVED_FOLDER_MOVE_FAILURE = 210;
    public static final int DIALOG_SUBSCRIPTION_ERROR = 211;

    /**
     * Plan menu type, written by the three message-list tip cases from
     * VnoteUtils.getPlanMenuType() just before each builds its TipDialog. There it picks button
     * texts and which premium page is added, so it holds the value read by whichever of those
     * dialogs was built last.
     */
    int planType;

    /**
     * Creates the shared instance on first use and registers it with VnoteManager in the same
     * branch, so the listener is added only once. Every later call returns the stored object
     * without touching VnoteManager.
     */
    public static SubscriptionDialogs getInstance() {
        if (instance == null) {
            instance = new SubscriptionDialogs();
            VnoteManager.addListener(instance);
        }
        return instance;
    }

    /**
     * Closes the please-wait progress dialog only if one was built and is on screen. The null and
     * isShowing checks make it do nothing when DIALOG_PLEASE_WAIT was never created or is already
     * closed, so accept can call it on every settled state.
     */
    final void dismissWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    /**
     * Builds the rows for the single-choice plan lists. It adds one ChoiceItem per product from
     * SubscriptionManager.getActiveProducts(), with name as title and period as summary, in list
     * order. When token is true, an unsubscribe-free-trial row is added last. For example, two
     * active products with token true give three rows, with the trial row at index 2. No products
     * with token false give an empty adapter.
     */
    private static ChoiceAdapter buildChoiceList(final Activity context, boolean token) {
        final Vector items = new Vector();
        VnoteManager.getCachedVttSubscription();
        Vector products = SubscriptionManager.getActiveProducts();
        int size = products.size();
        for (int i = 0; i < size; ++i) {
            // Each element is cast to ServiceOption, so the active product list must hold only
            // ServiceOption objects; any other type throws ClassCastException here.
            ServiceOption product = (ServiceOption) products.get(i);
            items.add(new ChoiceItem(product.name, product.period));
        }

        // The trial row always goes after the product rows, so products keep indexes 0 to size-1
        // whether or not token is set.
        if (token) {
            String title = context.getString(
                    R.string.dialog_choice_title_unsubscribe_free_trial);
            String summary =
                    context.getString(R.string.dialog_choice_summary_unsubscribe_free_trial);
            items.add(new ChoiceItem(title, summary));
        }
        // A new adapter over a new Vector is built on each call, so the rows reflect the active
        // products at the moment the dialog is created, not when it is later reshown.
        return new ChoiceAdapter(context, items);
    }

    /**
     * Acts only on message id 128; every other id falls to the default branch. It returns false in
     * every case, whether or not the message was acted on.
     */
    @Override
    public final boolean accept(int msgId, long arg1, long arg2, Object obj) {
        switch (msgId) {
            case 128: {
                boolean completed;
                // The request counts as settled when the cached state is 6, 9, 10 or 7. Any other
                // state leaves both the pending timeout and the wait dialog untouched, so a later
                // message 128 can settle it.
                int state = VnoteManager.getCachedVttSubscription().getState();
                completed = (state == 6 ||
                        state == 9) ||
                        (state == 10) ||
                        (state == 7);

                if (completed) {
                    // The pending MSG_TIMEOUT from scheduleTimeout is removed as soon as a settled
                    // state is seen. This keeps it from being delivered to the handler after the
                    // result has already arrived.
                    cancelTimeout();
                    dismissWaitDialog();
                    // The end-of-month notice needs the flag and a settings form on top. The flag
                    // is cleared only when the form is in front, so while another activity or none
                    // is in front the flag stays set, and a later settled message can still show
                    // the notice.
                    if (VnoteManager.shouldShowUnsubEndOfMonth()) {
                        Activity top = VnoteManager.getCurrentActivity();
                        // If we get subscription alert from call back and do not
                        // have any foreground activity -- don't display it.
                        if (top != null && top instanceof CM_VnoteSettingsForm) {
                            // Clearing the flag before showDialog means a repeated settled message
                            // will not open the monthly confirmation a second time.
                            VnoteManager.clearUnsubEndOfMonth();
                            top.showDialog(DIALOG_SUBSCRIPTION_MONTHLY_CONFIRM);
                        }
                    }
                }
                break;
            }
            default: {
                // Nothing to do.
                break;
            }
        }
        return false;
    }

    /**
     * Updates a dialog that createDialog built earlier for the same id, before it is shown again;
     * other ids are left as built. For the three handled ids the dialog is cast to AlertDialog
     * without a check, so it must be the object createDialog returned for that id.
     */
    public static void refreshDialog(Activity context, int id, Dialog dialog) {
        switch (id) {
            case DIALOG_CHOOSE_SUBSCRIPTIONS: {
                AlertDialog alert = (AlertDialog) dialog;
                ListView  listView = alert.getListView();
                // Checks row 0 again, the row createDialog selects at first, so a reused plan list
                // opens on the first product rather than on the row picked last time.
                listView.setItemChecked(0, true);
                break;
            }
            case DIALOG_PLEASE_WAIT: {
                // Recomputes the message from the current cached state, as createDialog does,
                // because a reused dialog may have been built under an earlier state. For example,
                // it may have been built before startSubscription set state 4.
                int state = VnoteManager.getCachedVttSubscription().getState();
                String message = VnoteUtils.getLineName(context, state);
                ((AlertDialog) dialog).setMessage(message);
                break;
            }
            case DIALOG_SDCARD_UNAVAILABLE_NOTIFY: {
                ((AlertDialog) dialog).setMessage(
                        context.getString(VnoteUtils.getSdCardErrorMessage()));
                break;
            }
            default: {
                // Nothing to do.
            }
        }
    }

    /**
     * Starts the free trial when the subscription is in state 3, otherwise
     * subscribes to the first active product.
     */
    static void startSubscription(SubscriptionDialogs dialogs, Activity context,
            DialogQueue queue) {
        // Both paths put up DIALOG_PLEASE_WAIT through the queue when one is given, and otherwise
        // directly on the activity. Each then removes the dialog that was on screen through that
        // same channel: DIALOG_TRY_VTT on the state 3 path, the consent dialog on the other. Only
        // the state 3 path arms the timeout.
        if (VnoteManager.getCachedVttSubscription().getState() == 3) {
            VnoteManager.getCachedVttSubscription();
            int productId = SubscriptionManager.getFreeProductId();
            if (queue != null) {
                // The wait dialog is shown before the request is dispatched, so it is already up
                // for dismissWaitDialog to close when accept later sees a settled state.
                queue.showDialogWithPriority(DIALOG_PLEASE_WAIT, DialogQueue.defaultPriority);
            } else {
                context.showDialog(DIALOG_PLEASE_WAIT);
            }
            // Arms the one-minute MSG_TIMEOUT on the dialogs object passed in. accept cancels it
            // through the registered instance, so the two meet only when callers pass
            // getInstance() here.
            dialogs.scheduleTimeout();
            VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST",
                    productId, (Bundle) null);
            // Records provision pending as 3, the same value as the state tested above. The other
            // path records 4 after setting state 4.
            VnoteManager.setVttProvisionPending(3);
            DebugLog.logInfo(6, "Displaying dialog DIALOG_TRY_VOICETOTEXT_TRIAL");
            if (queue != null) {
                queue.dismissDialog(DIALOG_TRY_VTT);
            } else {
                context.removeDialog(DIALOG_TRY_VTT);
            }
        } else {
            VnoteManager.getCachedVttSubscription();
            ServiceOption product;
            // Uses the first active product, or none when the list is empty. With none,
            // productName becomes the empty string and the id comes from
            // SubscriptionManager.getIdByName("").
            if (SubscriptionManager.getActiveProducts().size() > 0) {
                VnoteManager.getCachedVttSubscription();
                product = (ServiceOption) SubscriptionManager.getActiveProducts().get(0);
            } else {
                product = null;
            }
            String productName;
            if (product != null) {
                productName = product.name;
            } else {
                productName = "";
            }
            VnoteManager.getCachedVttSubscription();
            int productId = SubscriptionManager.getIdByName(productName);
            // State 4 and the chosen product id are stored in the cached subscription before the
            // request goes out. DIALOG_SUBSCRIBING_GENERIC_CONFIRM and
            // DIALOG_SUBSCRIBING_GENERIC_TRIAL_ACTIVE_CONFIRM read that id back through
            // getPendingState to name the service.
            VnoteManager.getCachedVttSubscription().setState(4);
            VnoteManager.getCachedVttSubscription().setPendingState(productId);
            VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST",
                    productId, (Bundle) null);
            VnoteManager.setVttProvisionPending(4);
            if (queue != null) {
                queue.showDialogWithPriority(DIALOG_PLEASE_WAIT, DialogQueue.defaultPriority);
                // The consent dialog is removed through the same channel that just showed the wait
                // dialog, as DIALOG_TRY_VTT is on the state 3 path.
                queue.dismissDialog(DIALOG_ANALYTICS_AGREE_NOT_AGREE);
            } else {
                context.showDialog(DIALOG_PLEASE_WAIT);
                context.removeDialog(DIALOG_ANALYTICS_AGREE_NOT_AGREE);
            }
            DebugLog.logInfo(6, "Subscribing  to " + productName);
        }
    }

    /**
     * Posts one MSG_TIMEOUT message to the shared handler, to be delivered after
     * SUBSCRIPTION_TIMEOUT: 60 * 1000 = 60000 ms, one minute. Each call adds another message,
     * because nothing here checks for one already pending. With a null handler nothing is posted.
     */
    final void scheduleTimeout() {
        // Post the subscription timeout message.
        if (handler != null) {
            // obtainMessage returns a pooled Message whose target is this handler, so
            // sendMessageDelayed later delivers it to the DialogMessageHandler built with this
            // instance.
            final Message msg = handler.obtainMessage();
            msg.what = MSG_TIMEOUT;
            handler.sendMessageDelayed(msg, SUBSCRIPTION_TIMEOUT);
        }
    }

    /**
     * Handler.removeMessages drops every queued message with this what value, so one call clears
     * all timeouts posted by repeated scheduleTimeout calls. It does nothing when the handler is
     * null or no timeout is queued.
     */
    public final void cancelTimeout() {
        if (handler != null && handler.hasMessages(MSG_TIMEOUT)) {
            handler.removeMessages(MSG_TIMEOUT);
        }
    }

    /**
     * Creates the dialog with the given id, or returns null if none applies.
     */
    public final AlertDialog createDialog(final Activity context, final int dialogId,
            final DialogQueue queue) {
        // Builds a new dialog for dialogId on each call; only the please-wait dialog is also kept,
        // in waitDialog. It returns null for ids without a case and for three cases that stop
        // early: DIALOG_SUBSCRIBE_SINGLE_PLAN with no subscriber display name,
        // DIALOG_MRC_UPGRADE_OPTION unless exactly one product is active, and
        // DIALOG_SUBSCRIPTION_ERROR with no response code.
        AlertDialog alertDialog = null;
        // Used only by the two move progress dialogs. ProgressDialog extends AlertDialog, so it
        // can be returned through alertDialog.
        ProgressDialog progressDialog = null;
        switch (dialogId) {
            // Dialog box to choose a vtt subscription plan
            case DIALOG_CHOOSE_SUBSCRIPTIONS: {
                // token is false, so every row is a product. Row 0 is checked at first, and
                // refreshDialog checks it again on reuse. The list itself has a null click
                // listener, so the selected row is left for SubscribeSelectedClickListener on the
                // positive button to use.
                ChoiceAdapter adapter = buildChoiceList(context, false);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(
                                R.string.preference_dialog_title_manage_subscriptions))
                        .setSingleChoiceItems(adapter, 0, null)
                        .setPositiveButton(context.getString(R.string.dialog_title_subscribe), new SubscribeSelectedClickListener(this, queue, context))
                        .setNegativeButton(context.getString(R.string.dialog_button_cancel), new DismissDialog100ClickListener(this, context))
                        .setOnCancelListener(new ActivityCancelListener(this, context))
                        .create();
                break;
            }
            // Single-plan offer. Its Subscribe and Cancel buttons and its cancel listener each get
            // their own listener class, all built with this instance and the activity.
            case DIALOG_SUBSCRIBE_SINGLE_PLAN: {
                VnoteManager.getCachedVttSubscription();
                // When isSubscriptionValid() is true, the trial-left resource replaces the default
                // canned text. Both branches format the chosen resource with the subscriber
                // display name as the only argument.
                boolean usingActiveTrial = SubscriptionManager.isSubscriptionValid();
                int resourceId = R.string
                        .dialog_message_subscrbie_single_plan_canned;
                String appDisplayName = VnoteManager.getSubscriberDisplayName();
                // Without a display name the case breaks before any dialog is built, so
                // createDialog returns null for this id.
                if (appDisplayName == null) {
                    break;
                }
                String message = null;
                if (usingActiveTrial) {
                    resourceId = R.string
                                .dialog_message_subscrbie_single_plan_canned_trial_left;
                    message = String.format(context.getString(resourceId),
                                appDisplayName);
                } else {
                    message = String.format(context.getString(resourceId),
                                appDisplayName);
                }

                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_subscribe_premium))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.dialog_title_subscribe),
                                new SubscribeDialogListener(this, queue, context))
                        .setNegativeButton(context.getString(R.string.dialog_button_cancel),
                                new DismissDialogClickListener(this, context))
                        .setOnCancelListener(new SinglePlanDismissListener(this, context))
                        .create();
                break;
            }
            // Manage-subscription list. Unlike DIALOG_CHOOSE_SUBSCRIPTIONS, it can carry the
            // free-trial row and has a click listener on the list itself.
            case DIALOG_MANAGE_SUBSCRIPTIONS: {
                /*
                 * Add an extra choice for canceling the trial feature.
                 */
                String freeTrialTitle = context
                        .getString(R.string.dialog_choice_title_unsubscribe_free_trial);
                String subscribeTitle = context.getString(R.string.dialog_title_subscribe);
                String unsubTitle = context.getString(R.string.dialog_button_unsubscribe);
                VnoteManager.getCachedVttSubscription();
                // When isFreeTrial() is true, buildChoiceList adds the unsubscribe-free-trial row.
                // SubscribeConfirmClickListener receives the same title string, so the row text
                // and the value given to the listener come from one resource.
                boolean isFreeTrial = SubscriptionManager.isFreeTrial();
                // The list's click listener is given the free-trial, unsubscribe and subscribe
                // labels. The positive button starts with the subscribe label.
                DialogInterface.OnClickListener adapterListener = new SubscribeButtonLabelClickListener(this, freeTrialTitle, unsubTitle, subscribeTitle);

                ChoiceAdapter adapter = buildChoiceList(context, isFreeTrial);

                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_manage_subscription))
                        .setSingleChoiceItems(adapter, 0, adapterListener)
                        .setPositiveButton(context.getString(R.string.dialog_title_subscribe),
                                new SubscribeConfirmClickListener(this, freeTrialTitle, context))
                        .setNegativeButton(context.getString(R.string.dialog_button_cancel),
                                new DismissDialog110ClickListener(this, context))
                        .setOnCancelListener(new DismissDialog110CancelListener(this, context)).create();
                break;
            }
            // Stand-alone unsubscribe-trial confirmation using the same title resource as the
            // free-trial list row. It has no cancel listener, so only its two buttons get
            // listeners.
            case DIALOG_UNSUBSCRIBE_FREE_TRIAL: {
                String dialogTitle = context
                        .getString(R.string.dialog_choice_title_unsubscribe_free_trial);
                String dialogMessage = context
                        .getString(R.string.dialog_message_unsubscribe_trial);

                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton(context.getString(R.string.dialog_button_unsubscribe),
                                new UnsubscribeConfirmClickListener(this, context, queue))
                        .setNegativeButton(context.getString(R.string.dialog_button_cancel),
                                new DismissDialog111ClickListener(this, context)).create();
                break;
            }
            case DIALOG_UNSUBSCRIBE_VTT: {
                VnoteManager.getCachedVttSubscription();
                // Title and message are chosen in three ways. With no valid subscription, the
                // plain unsubscribe text is used. With a valid free trial, the free-trial title
                // and message are used. With any other valid subscription, the message reports the
                // days remaining.
                boolean usingActiveTrial = SubscriptionManager.isSubscriptionValid();
                String title = context.getString(R.string.dialog_title_unsubscribe_voicemail_to_text);
                String message;
                if (usingActiveTrial) {
                    VnoteManager.getCachedVttSubscription();
                    boolean isFreeTrial = SubscriptionManager.isFreeTrial();
                    VnoteManager.getCachedVttSubscription();
                    int trialLeft = SubscriptionManager.getDaysRemaining();
                    if (isFreeTrial) {
                        title = context.getString(R.string.dialog_choice_title_unsubscribe_free_trial);
                        message = context.getString(R.string.dialog_message_unsubscribe_trial);
                    } else {
                        // One day or fewer uses the singular resource with a fixed 1, so 0 and 1
                        // both read as one day. Larger counts, for example 5, use the plural
                        // resource with the real number.
                        message = trialLeft <= 1
                                ? String.format(context.getString(
                                        R.string.dialog_message_unsubscribe_trial_left_single),
                                        Integer.valueOf(1))
                                : String.format(context.getString(
                                        R.string.dialog_message_unsubscribe_trial_left),
                                        Integer.valueOf(trialLeft));
                    }
                } else {
                    message = context.getString(R.string.dialog_message_unsubscribe);
                }
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_unsubscribe,
                                new UnsubscribeChoiceListener(this, queue, context))
                        .setNegativeButton(R.string.dialog_button_cancel,
                                new InboxCancelRemoveDialog106ClickListener(this, queue, context))
                        .setOnCancelListener(new InboxCancelRemoveDialogListener(this, queue, context))
                        .create();
                // The key listener is set on the built dialog, while cancel goes to
                // InboxCancelRemoveDialogListener. The back key and cancellation therefore each
                // reach their own handler.
                alertDialog.setOnKeyListener(new UnsubscribeKeyListener(this, context));
                break;
            }
            case DIALOG_TRY_VTT: {
                VnoteManager.getCachedVttSubscription();
                // The product name in the message is looked up from the free product id, the same
                // id startSubscription requests in state 3. The message has two format arguments:
                // that name, then DateTime.formatNextMonth of the current time.
                int productId = SubscriptionManager.getFreeProductId();
                String title = context.getString(R.string.dialog_title_try_voicetotext);
                VnoteManager.getCachedVttSubscription();
                String productName = SubscriptionManager.getNameById(productId);
                String expiry = DateTime.formatNextMonth(System.currentTimeMillis());
                String message = String.format(context
                        .getString(R.string.dialog_message_try_voicetotext_trial),
                        productName, expiry);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                context.getString(R.string.dialog_button_start_trail),
                                new VnoteDialogClickListener(this, queue,
                                        context))
                        .setNegativeButton(
                                context.getString(R.string.dialog_button_cancel),
                                new RemoveDialogClickListener2(this, context, DIALOG_TRY_VTT)).create();
                alertDialog
                        .setOnKeyListener(new DialogBackKeyListener(this, context));
                break;
            }
            // Two fixed notices, monthly and single-day, that differ only in message. Each has an
            // OK button with no listener; AlertDialog dismisses itself when such a button is
            // pressed.
            case DIALOG_SUBSCRIBING_MONTHLY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context
                                .getString(R.string.dialog_title_subscribing_voicetotext))
                        .setMessage(R.string.dialog_message_subscribing_monthly)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_SUBSCRIBING_DAY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_subscribing_voicetotext))
                        .setMessage(R.string.dialog_message_subscribing_for_day)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // Shown from accept when the end-of-month flag is set and the settings form is on top.
            // It is a plain notice with no listeners.
            case DIALOG_SUBSCRIPTION_MONTHLY_CONFIRM: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(
                                context.getString(R.string.dialog_title_unsubcribed_confirm))
                        .setMessage(R.string.dialog_message_unsubscribing_monthly)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_SUBSCRIBING_GENERIC_CONFIRM: {
                // Reads back the product id that startSubscription stored with setPendingState,
                // and uses its name, in lower case, in the message and the log line.
                int productId = VnoteManager.getCachedVttSubscription().getPendingState();
                VnoteManager.getCachedVttSubscription();
                String serviceName = SubscriptionManager.getNameById(productId)
                        .toLowerCase();
                DebugLog.logInfo(6, "Subscribing  generic service "
                        + serviceName);
                final String message = String.format(context
                        .getString(R.string.dialog_message_subscribing_generic),
                        serviceName);
                final String title = context
                        .getString(R.string.dialog_title_subscribing_voicetotext);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new RemoveDialog107Listener(this, context))
                        .create();
                alertDialog.setOnKeyListener(new DismissDialogKeyListener(this, context));
                break;
            }

            // Variant of the generic confirmation for a subscription placed while a trial is
            // active. It reads the same pending product id but uses its own OK and key listeners.
            case DIALOG_SUBSCRIBING_GENERIC_TRIAL_ACTIVE_CONFIRM: {
                int productId = VnoteManager.getCachedVttSubscription().getPendingState();
                VnoteManager.getCachedVttSubscription();
                String serviceName = SubscriptionManager.getNameById(productId)
                        .toLowerCase();
                DebugLog.logInfo(6,
                        "Subscribing  generic service with trial active"
                                + serviceName);
                final String message = String.format(context
                        .getString(R.string.dialog_message_subscribing_active_trial_left),
                        serviceName, serviceName);
                final String title = context
                        .getString(R.string.dialog_title_subscribing_voicetotext);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                                R.string.dialog_button_ok,
                                new DismissDialog109ClickListener(this, context))
                        .create();
                alertDialog.setOnKeyListener(new DismissDialog109KeyListener(this, context));
                break;
            }
            // The dialog id is passed into ConfirmOkListener and CancelRemoveDialogListener, which
            // the cases below share. Each listener instance is therefore tied to the confirmation
            // it was built for.
            case DIALOG_FREE_TRIAL_UNSUBSCRIBED_CONFIRM: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context
                                .getString(R.string.dialog_title_unsubcribed_confirm))
                        .setMessage(
                                R.string.dialog_message_unsubcribed_free_trial_confirm)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new ConfirmOkListener(this, queue, dialogId, context))
                        .setOnCancelListener(
                                 new CancelRemoveDialogListener(this, queue, dialogId, context)).create();
                break;
            }
            case DIALOG_FREE_TRIAL_ENDED_CONFIRM: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_free_trial_ended_confirm)
                        .setMessage(R.string.dialog_message_free_trial_ended_confirm)
                        .setNegativeButton(R.string.btn_opt_in_no,
                                new ConfirmOkListener(this, queue, dialogId, context))
                        .setPositiveButton(R.string.dialog_button_subscribe,
                                new ShowDialog108AfterRemoveListener(this, queue, dialogId, context))
                        .setOnCancelListener(
                                new CancelRemoveDialogListener(this, queue, dialogId, context)).create();
                break;
            }
            case DIALOG_SUBSCRIPTION_MONTHLY_WITH_TRIAL_CONFIRM:
            case DIALOG_UNSUBSCRIBED_CONFIRM: {
                // Both ids start from the unsubscribed-confirm title and message.
                // DIALOG_SUBSCRIPTION_MONTHLY_WITH_TRIAL_CONFIRM then replaces only the message,
                // so both share one title.
                int id = R.string.dialog_message_unsubcribed_confirm;
                int title = R.string.dialog_title_unsubcribed_confirm;
                if (dialogId == DIALOG_SUBSCRIPTION_MONTHLY_WITH_TRIAL_CONFIRM) {
                    id = R.string.dialog_message_unsubscribing_monthly_with_free_trial;
                } else if (dialogId == DIALOG_FREE_TRIAL_UNSUBSCRIBED_CONFIRM) {
                    id = R.string.dialog_message_unsubcribed_free_trial_confirm;
                } else if (dialogId == DIALOG_FREE_TRIAL_ENDED_CONFIRM) {
                    title = R.string.dialog_title_free_trial_ended_confirm;
                    id = R.string.dialog_message_free_trial_ended_confirm;
                }
                String message = context.getString(id);
                final String dialogTitle = context.getString(title);
                // Like the two cases above, it passes dialogId to the shared OK and cancel
                // listener classes, so the same classes serve both ids that reach this block.
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(dialogTitle)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new ConfirmOkListener(this, queue, dialogId, context))
                        .setOnCancelListener(new CancelRemoveDialogListener(this, queue, dialogId, context)).create();
                break;
            }
            case DIALOG_PLEASE_WAIT: {
                int state = VnoteManager.getCachedVttSubscription().getState();
                String title = context.getString(R.string.dialog_title_please_wait);
                String message = VnoteUtils.getLineName(context, state);
                // The progress dialog is kept in waitDialog so that dismissWaitDialog, called from
                // accept, can close it directly. Its message comes from VnoteUtils.getLineName for
                // the current cached state, and refreshDialog sets it the same way on reuse.
                waitDialog = new ProgressDialog(context);
                ((ProgressDialog) waitDialog).setTitle(title);
                ((ProgressDialog) waitDialog).setIndeterminate(true);
                waitDialog.setMessage(message);
                // CancelDialog116KeyListener receives the queue and the activity along with this
                // instance.
                waitDialog.setOnKeyListener(new CancelDialog116KeyListener(this, queue, context));
                alertDialog = waitDialog;
                break;
            }
            case DIALOG_SUBSCRIPTION_TIMEOUT: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_title_vtt_error);
                builder.setMessage(R.string.dialog_message_vtt_subscription_timeout_error);
                // A null listener is enough for a plain notice, because AlertDialog dismisses
                // itself when any of its buttons is pressed.
                builder.setPositiveButton(R.string.dialog_button_ok, null);
                alertDialog = builder.create();
                break;
            }
            // Social-network error notices follow. Each uses the shared error title and its own
            // listener class, built with this instance only.
            case DIALOG_EXTERNAL_AUTHENTICATION_DATA_FAILURE: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_vtt_error))
                        .setMessage(R.string.social_network_data_failure)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new DismissClickListener(this)).create();
                break;
            }
            case DIALOG_TWITTER_DUPLICATE_POST: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_vtt_error))
                        .setMessage(R.string.social_network_twitter_duplicate_message)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new SilentClickListener(this)).create();
                break;
            }
            case DIALOG_TWITTER_TIMEOUT:
            case DIALOG_FACEBOOK_TIMEOUT: {
                // One case serves both networks. The network title chosen by dialogId is formatted
                // into the shared timeout message, and RemoveDialogClickListener2 is given that
                // same dialogId.
                final String network = dialogId == DIALOG_FACEBOOK_TIMEOUT ?
                        context.getString(R.string.social_network_title_facebook) :
                        context.getString(R.string.social_network_title_twitter);
                final String message = String.format(context
                        .getString(R.string.social_network_timeout_error), network);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_title_vtt_error);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.dialog_button_ok, new RemoveDialogClickListener2(this, context, dialogId));
                alertDialog = builder.create();
                break;
            }
            case DIALOG_FACEBOOK_DUPLICATE_POST: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_vtt_error))
                        .setMessage(R.string.dialog_message_duplicate_fb_status)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new NoOpClickListener3(this)).create();
                break;
            }
            case DIALOG_FACEBOOK_AUTHENTICATION_FAILURE: 
            case DIALOG_TWITTER_AUTHENTICATION_FAILURE: {
                // DIALOG_FACEBOOK_AUTHENTICATION_FAILURE gets the Facebook message. The only other
                // id that reaches here, DIALOG_TWITTER_AUTHENTICATION_FAILURE, gets the Twitter
                // message. SubscribeRetryClickListener is handed the id.
                final String message = dialogId == DIALOG_FACEBOOK_AUTHENTICATION_FAILURE ?
                        context.getString(R.string.dialog_message_authentication_failed_facebook) :
                        context.getString(R.string.dialog_message_authentication_failed_twitter);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_vtt_error))
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new SubscribeRetryClickListener(this, dialogId, context)).create();
                break;
            }
            // SD-card removed notice; its OK button goes to ResetClickListener with the activity.
            case DIALOG_SDCARD_MISSING_VERIFY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_error_sdcard))
                        .setMessage(R.string.dialog_message_error_sdcard_removed)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new ResetClickListener(this, context)).create();
                break;
            }
            // The message set here is a fixed resource. refreshDialog overwrites it with
            // VnoteUtils.getSdCardErrorMessage() before the dialog is shown again.
            case DIALOG_SDCARD_UNAVAILABLE_NOTIFY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_error_sdcard))
                        .setMessage(R.string.dialog_message_error_no_sdcard)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new RemoveDialog126ClickListener(this, context)).create();
                break;
            }
            case DIALOG_SAVE_FOLDER_QUOTA_EXCEEDED: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_saved_at_limit)
                        .setMessage(R.string.dialog_message_saved_at_limit_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_error)
                        .setMessage(R.string.dialog_message_inbox_full)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_DUPLICATE_VNOTE: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_duplicate_message)
                        .setMessage(R.string.dialog_message_duplicate_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // Free-trial offer. The positive button hands off to ShowDialog103ClickListener with
            // the queue and activity; No thanks has a null listener and only dismisses.
            case DIALOG_BUY_OPTION_FOR_FREE_TRIAL: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.dialog_title_unavailable_option))
                        .setMessage(context.getString(R.string.dialog_summay_subscribe_to_freetrail))
                        .setPositiveButton(R.string.dialog_button_free_trial,
                                new ShowDialog103ClickListener(this, queue, context))
                        .setNegativeButton(R.string.dialog_button_no_thanks, null)
                        .create();
                break;
            }
            case DIALOG_MRC_UPGRADE_OPTION: {
                VnoteManager.getCachedVttSubscription();
                // The upgrade dialog is built only when exactly one product is active. With zero
                // or several, alertDialog stays null and this id yields no dialog.
                boolean singlePlan = SubscriptionManager.getActiveProducts().size() == 1;
                // Picks only the first item of the list.
                if (singlePlan) {
                    VnoteManager.getCachedVttSubscription();
                    ServiceOption info = (ServiceOption) SubscriptionManager.getActiveProducts().get(0);
                    // The single product's name is given to SubscribeConfirmClickListener2. A null
                    // list element gives an empty name instead.
                    final String fromProductName = info != null ? info.name : "";
                    alertDialog = new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.dialog_title_unavailable_option))
                            .setMessage(R.string.dialog_summay_subscribe_to_mrc)
                            .setPositiveButton(R.string.dialog_title_subscribe,
                                    new SubscribeConfirmClickListener2(this, fromProductName, queue, context))
                            .setNegativeButton(R.string.dialog_button_no_thanks, null)
                            .create();
                }
                break;
            }
            case DIALOG_FACEBOOK_POST_LIMIT_EXCEEDED: 
            case DIALOG_TWITTER_POST_LIMIT_EXCEEDED: {
                // Here the Twitter id picks the Twitter text and the other id,
                // DIALOG_FACEBOOK_POST_LIMIT_EXCEEDED, gets the Facebook text. This is the
                // opposite test order to the authentication case.
                final String message = dialogId == DIALOG_TWITTER_POST_LIMIT_EXCEEDED ?
                        context.getString(R.string.dialog_message_twitter_post_maxed_out) :
                        context.getString(R.string.dialog_message_facebook_post_maxed_out);
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_vtt_error)
                        .setMessage(message)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_ANALYTICS_AGREE_NOT_AGREE: {
                // Consent dialog used inside the subscription flow. Both button listeners and the
                // key listener take the queue, and startSubscription removes this dialog by id
                // once a paid request is sent.
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(
                                context.getString(R.string.dialog_title_data_collection_consent))
                        .setMessage(
                                context.getString(R.string.dialog_message_data_collection_consent_static))
                        .setPositiveButton(R.string.dialog_button_agree,
                                new SettingsEnableDismissListener(this, context, queue))
                        .setNegativeButton(R.string.dialog_button_disagree,
                                new SettingsDisableListener(this, context, queue))
                        .create();
                alertDialog.setOnKeyListener(new RemoveDialogKeyListener(this, context, queue));
                break;
            }
            case DIALOG_PRIVACY_POLICY_VIEW: {
                // Same title and text as DIALOG_ANALYTICS_AGREE_NOT_AGREE, but its listeners get
                // no queue and no key listener is attached.
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(
                                context.getString(R.string.dialog_title_data_collection_consent))
                        .setMessage(
                                context.getString(R.string.dialog_message_data_collection_consent_static))
                        .setPositiveButton(R.string.dialog_button_agree,
                                new SettingsEnableListener(this, context))
                        .setNegativeButton(R.string.dialog_button_disagree,
                                new DisableClickListener(this, context))
                        .create();
                break;
            }
            case DIALOG_DELETED_FOLDER_QUOTA_EXCEEDED: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_deleted_folder_full)
                        .setMessage(R.string.dialog_message_deleted_folder_now_full)
                        .setPositiveButton(R.string.dialog_button_empty_deleted,
                                new ShowDialog137ClickListener(this, queue, context))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                break;
            }
            case DIALOG_CONFIRM_DELETE_ALL: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_empty_deleted_folder)
                        .setMessage(R.string.dialog_message_empty_deleted_folder)
                        .setPositiveButton(R.string.dialog_button_empty_deleted_folder,
                                new ExportClickListener(this))
                        .setNegativeButton(R.string.dialog_button_cancel, null)
                        .create();
                break;
            }
            case DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_NOTIFY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage(R.string.dialog_message_inbox_folder_now_full)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_TO_RESTORE_NOTIFY: {
                // The message comes from a plural resource with a fixed quantity of 1, through
                // VnoteManager.getQuantityString.
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage(VnoteManager.getQuantityString(context,
                                    R.plurals.dialog_message_inbox_folder_full_to_restore, 1))
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_SAVE_FOLDER_QUOTA_EXCEEDED_NOTIFY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_saved_at_limit)
                        .setMessage(R.string.dialog_message_saved_at_limit_previously_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_INBOX_FOLDER_QUOTA_EXCEEDED_MOVE_NOTIFY: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_inbox_folder_full)
                        .setMessage(R.string.dialog_message_inbox_folder_full_move_now)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_SAVE_FOLDER_MESSAGE_COUNT_EXCEEDED_NOTIFICATION: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_saved_at_count_limit)
                        .setMessage(R.string.dialog_message_saved_at_count_limit_previously_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            case DIALOG_SAVE_FOLDER_MESSAGE_COUNT_EXCEEDED: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_saved_at_count_limit)
                        .setMessage(R.string.dialog_message_saved_at_count_limit_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // Playback error has no title, only a message and an OK button that goes to
            // CancelClickListener.
            case DIALOG_PLAYBACK_PLAYERROR: {
                alertDialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.dialog_message_error_media_player)
                        .setPositiveButton(R.string.dialog_button_ok,
                                new CancelClickListener(this)).create();
                break;
            }
            case DIALOG_PLAYBACK_PREPARE_ERROR: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_attention)
                        .setMessage(R.string.dialog_message_vnote_error_playback_prepare_error)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;
            }
            // Unlike the other attention notices, OK here goes to DismissClickListener rather than
            // a null listener.
            case DIALOG_CANNOT_OPERATE_WHEN_CALLING: {
                alertDialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.dialog_title_attention)
                        .setPositiveButton(R.string.dialog_button_ok, new DismissClickListener(this))
                        .setMessage(R.string.dialog_message_cannot_operate_during_call).create();
                break;
            }
            case DIALOG_RECORD_LIMIT_REACHED: {
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_vnote_error_recording_limit_reached)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
                break;
            }
            case DIALOG_RECORD_OUT_OF_MEMORY: {
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_vnote_error_record_out_of_memory)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
                break;
            }
            case DIALOG_RECORD_FAILED: {
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_attention)
                .setMessage(R.string.dialog_message_vnote_error_record_failed)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
                break;
            }
            case DIALOG_MOVE_14_7: {
                // Indeterminate move-to-SD progress dialog with a fixed message. It has no
                // buttons, so it stays up until it is dismissed elsewhere or through its key
                // listener.
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.dialog_title_move_to_sd);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnKeyListener(new NoOpKeyListener3(this));
                progressDialog.setMessage(context.getString(R.string.dialog_message_moving));
                progressDialog.setOnKeyListener(new BackKeyListener3(this));
                alertDialog = progressDialog;
                break;
            }
            case DIALOG_MULTI_MOVE_WAIT: {
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.dialog_title_move_to_inbox_wait);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnKeyListener(new NoOpKeyListener3(this));
                // The multi-move message uses a plural resource with quantity 1 and format
                // arguments 1 and 1, resolved against the application context rather than the
                // activity.
                progressDialog.setMessage(VnoteManager.formatQuantityString
                        (context.getApplicationContext(),
                            R.plurals.dialog_message_multi_move, 1, 1, 1));
                progressDialog.setOnKeyListener(new BackKeyListener3(this));
                alertDialog = progressDialog;
                break;
            }
            case DIALOG_UPSELL_DURING_FREE_TRIAL: {
                String message = VnoteManager.getActiveSubscriberName();
                // Built directly as a CustomAlertDialog rather than through a builder, so buttons
                // are added with setButton. A non-empty subscriber name replaces the default
                // learn-more text; TextUtils.isEmpty treats null and "" alike.
                alertDialog = new CustomAlertDialog(context);
                alertDialog.setTitle(context.getString(R.string.dialog_title_learn_more_trail));
                alertDialog.setMessage(TextUtils.isEmpty(message) ?
                        context.getString(R.string.dialog_message_learn_more_trial) :
                            message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        context.getString(R.string.dialog_button_start_month_trail),
                        new SubscribeNowClickListener(this, queue, context));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        context.getString(R.string.dialog_button_close),
                        new SilentCloseClickListener(this));
                break;
            }
            case DIALOG_AUTO_FORWARD_REMINDER: {
                String title = context.getString(R.string.dialog_title_auto_forward_reminder);
                String message = context.getString(R.string.dialog_message_auto_forward_free_trial_setup);
                String btnOK = context.getString(R.string.dialog_btn_add_my_email);
                String btnCancel = context.getString(R.string.dialog_button_no_thanks);

                // Auto-forward reminder. Add-email goes to AddEmailDialogListener, and No thanks
                // to RemoveDialog152Listener, both built with the activity.
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnOK, new AddEmailDialogListener(this, context))
                .setNegativeButton(btnCancel, new RemoveDialog152Listener(this, context))
                .create();
                break;
            }
            case DIALOG_AUTO_FORWARD_ENABLED: {
                String title = context.getString(R.string.dialog_title_auto_forward_enabled);
                String email = VnoteManager.getArchiveEmail();
                String message = context.getString(R.string.dialog_message_auto_forward_enabled);
                // The archive email fills the enabled message's placeholder. A null email is
                // printed by String.format as the text null.
                message = String.format(message, email);
                String btnOK = context.getString(R.string.dialog_button_ok);

                // Only an OK button; RemoveDialog154Listener is the one listener here that also
                // gets the queue.
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnOK, new RemoveDialog154Listener(this, queue, context))
                .create();
                break;
            }
            // ==============================================
            // [Workflow dialogs]
            // ==============================================
            case DIALOG_TIP_THE_BASICS: {
                // Welcome tip with two choices. It differs from DIALOG_TIP_THE_BASICS_ADVANCED
                // only in its positive listener: ShowDialog202ClickListener here,
                // ShowDialog203ClickListener there.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_title));
                builder.setNegativeButton(context.getString(R.string.dialog_tip_no_thanks),
                        new NoOpClickListener3(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me),
                        new ShowDialog202ClickListener(this, queue, context));

                alertDialog = builder.create();

                break;
            }
            case DIALOG_TIP_THE_BASICS_ADVANCED: {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_title));
                builder.setNegativeButton(context.getString(R.string.dialog_tip_no_thanks),
                        new NoOpClickListener3(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me),
                        new ShowDialog203ClickListener(this, queue, context));

                alertDialog = builder.create();
                break;
            }
            case DIALOG_TIP_OOBE_COACHMARKS: {
                // TipDialog gathers pages through addTip, and this set has five. Only the last
                // uses the longer addTip form: image 0, a null slot, a separate message, a button
                // label with OobeAutoForwardListener, and a bottom message.
                TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTitle(" ");

                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_inline_playback_title),
                    R.drawable.oobe_inline_playback,
                    context.getString(R.string.dialog_tip_oobe_inline_playback_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_mailboxes_title),
                        R.drawable.oobe_mailboxes,
                        context.getString(R.string.dialog_tip_oobe_mailboxes_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_composing_title),
                        R.drawable.oobe_composing,
                        context.getString(R.string.dialog_tip_oobe_composing_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_sharing_title),
                        R.drawable.oobe_share_premium,
                        context.getString(R.string.dialog_tip_oobe_sharing_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_autoforward_title),
                        0,
                        null, context.getString(R.string.dialog_tip_oobe_autoforward_message),
                        context.getString(R.string.dialog_tip_oobe_autoforward_button_title),
                        new OobeAutoForwardListener(this),
                        context.getString(R.string.dialog_tip_oobe_autoforward_message_bottom));

                alertDialog = tipDialog;
                break;
            }
            case DIALOG_TIP_OOBE_COACHMARKS_ADVANCED: {
                // Same first four pages as DIALOG_TIP_OOBE_COACHMARKS, without the auto-forward
                // page.
                TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTitle(" ");

                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_inline_playback_title),
                    R.drawable.oobe_inline_playback,
                    context.getString(R.string.dialog_tip_oobe_inline_playback_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_mailboxes_title),
                            R.drawable.oobe_mailboxes,
                            context.getString(R.string.dialog_tip_oobe_mailboxes_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_composing_title),
                            R.drawable.oobe_composing,
                            context.getString(R.string.dialog_tip_oobe_composing_message));
                tipDialog.addTip(context.getString(R.string.dialog_tip_oobe_sharing_title),
                            R.drawable.oobe_share_premium,
                            context.getString(R.string.dialog_tip_oobe_sharing_message));

                alertDialog = tipDialog;
                break;
            }
            // message list coachmarks
            case DIALOG_TIP_MESSAGE_LIST:
            {
                // Message-list welcome tip. No thanks, Show me and cancel each have their own
                // listener, whereas the two basics tips set no cancel listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_title));
                builder.setNegativeButton(context.getString(R.string.dialog_tip_no_thanks),
                                            new HideWhatsNewClickListener(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me),
                                            new MessageListShowMeListener(this, queue, context));
                builder.setOnCancelListener(new WhatsNewCancelListener(this));
                alertDialog = builder.create();
                break;
            }
            case DIALOG_TIP_MESSAGE_LIST_NO_FIRST_USE:
            {
                // Same texts as DIALOG_TIP_MESSAGE_LIST, with a different listener for each of its
                // three exits.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_title));
                builder.setNegativeButton(context.getString(R.string.dialog_tip_no_thanks),
                                            new NoFirstUseNoThanksListener(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me),
                                            new WhatIsVoicemailShowListener(this, queue, context));
                builder.setOnCancelListener(new WhatIsVoicemailCancelListener(this));
                alertDialog = builder.create();
                break;
            }
            case DIALOG_TIP_MESSAGE_LIST_PREMIUM: {
                // planType picks the done text: 1 gives the start-free-trial label, 2 the
                // subscribe label, and any other value leaves TipDialog's own done text.
                planType = VnoteUtils.getPlanMenuType();

                TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTitle(" ");
                tipDialog.setPrevText(context.getString(R.string.dialog_tip_premium_features_no_thanks));
                // Both button listeners are built with this tipDialog, and the done listener also
                // with the activity. The done listener is set for every planType, even when no
                // done text was set.
                tipDialog.setPrevListener(new DismissListener(this, tipDialog));
                if (planType == 1) {
                    tipDialog.setDoneText(context.getString(R.string.dialog_tip_premium_features_start_free_trial));
                } else if (planType == 2) {
                    tipDialog.setDoneText(context.getString(R.string.dialog_tip_premium_features_subscribe));
                }
                tipDialog.setDoneListener(new DismissThenShowOptionsListener(this, tipDialog, context));

                // This premium dialog has a single page, so its prev and done buttons are the only
                // way on from it.
                tipDialog.addTip(context.getString(R.string.dialog_tip_premium_features_title),
                                    R.drawable.oobe_premium_badge,
                                    context.getString(R.string.dialog_tip_premium_features_message));

                alertDialog = tipDialog;
                break;
            }
            case DIALOG_TIP_MESSAGE_LIST_ADVANCED: {
                // Three basic pages are always added, and the fourth, premium page depends on
                // planType. With 0 it is a plain page. Any other value gives a page with a button:
                // the premium button title for 1, and the subscribe label otherwise, for example
                // for 2.
                planType = VnoteUtils.getPlanMenuType();
                TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTitle(" ");

                // The learn-more done text is set for every planType here, unlike
                // DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE, which sets it only when planType
                // is not 0.
                tipDialog.setDoneText(context.getString(R.string.dialog_tip_learn_more));

                // mailboxes
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_mailboxes_title),
                                            R.drawable.oobe_mailboxes,
                                            context.getString(R.string.dialog_tip_oob_basic_mailboxes_message));

                // composing
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_composing_title),
                                            R.drawable.oobe_composing,
                                            context.getString(R.string.dialog_tip_oob_basic_composing_message));

                // folder sharing
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_sharing_title),
                                            R.drawable.oobe_share_basic,
                                            context.getString(R.string.dialog_tip_oob_basic_sharing_message));

                // premium
                if (planType == 0) {
                    tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                                R.drawable.oobe_premium,
                                                context.getString(R.string.dialog_tip_oob_basic_premium_message));
                } else {
                    String button = planType == 1 ?
                            context.getString(R.string.dialog_tip_oob_basic_premium_button_title) :
                            context.getString(R.string.dialog_button_subscribe_voicetotext);
                    tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                                R.drawable.oobe_premium,
                                                null, context.getString(R.string.dialog_tip_oob_basic_premium_message),
                                                button,
                                                new DismissThenShowOptionsAltListener(this, tipDialog, context),
                                                null);
                }
                alertDialog = tipDialog;
                break;
            }
            case DIALOG_TIP_MESSAGE_LIST_ADVANCED_NO_FIRST_USE: {
                planType = VnoteUtils.getPlanMenuType();
                TipDialog tipDialog = new TipDialog(context);
                tipDialog.setTitle(" ");

                // The learn-more done text and ShowDialog208Listener are set only when planType is
                // not 0. With 0, TipDialog keeps its own done button.
                if (planType != 0) {
                    tipDialog.setDoneText(context.getString(R.string.dialog_tip_learn_more));
                    tipDialog.setDoneListener(new ShowDialog208Listener(this, tipDialog, queue, context));
                }

                // message details
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_msgdetails_title),
                                            R.drawable.oobe_basics,
                                            context.getString(R.string.dialog_tip_oob_basic_msgdetails_message));

                // mailboxes
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_mailboxes_title),
                                            R.drawable.oobe_mailboxes,
                                            context.getString(R.string.dialog_tip_oob_basic_mailboxes_message));

                // composing
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_composing_title),
                                            R.drawable.oobe_composing,
                                            context.getString(R.string.dialog_tip_oob_basic_composing_message));

                // folder sharing
                tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_sharing_title),
                                            R.drawable.oobe_share_basic,
                                            context.getString(R.string.dialog_tip_oob_basic_sharing_message));

                // premium
                if (planType == 0) {
                    // For planType 0 the premium page is added only when BuildFlags.PREMIUM_TIP or
                    // PREMIUM_UPSELL is set. With both off the dialog has four pages; in every
                    // other case it has five.
                    if (BuildFlags.PREMIUM_TIP || BuildFlags.PREMIUM_UPSELL) {
                        tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                                    R.drawable.oobe_premium,
                                                    context.getString(R.string.dialog_tip_oob_basic_premium_message));
                    }
                } else {
                    // Same label choice as DIALOG_TIP_MESSAGE_LIST_ADVANCED: 1 gives the premium
                    // button title, and any other non-zero value the subscribe label. The page's
                    // listener is DismissThenShowOptionsSecondListener.
                    String button = planType == 1 ?
                            context.getString(R.string.dialog_tip_oob_basic_premium_button_title) :
                            context.getString(R.string.dialog_button_subscribe_voicetotext);
                    tipDialog.addTip(context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                                R.drawable.oobe_premium,
                                                null, context.getString(R.string.dialog_tip_oob_basic_premium_message),
                                                button,
                                                new DismissThenShowOptionsSecondListener(this, tipDialog, context),
                                                null);
                }
                alertDialog = tipDialog;
                break;
            }
            case DIALOG_DELETE_PERMANENTLY_DIALOG_CONFIRM: {
                String title = context.getString(R.string.title_permanent_delete);

                Context appCt = VnoteManager.getAppContext();
                // Counts the notes in directory 6 through the application context. A count above 0
                // picks the empty-trash wording and 0 the plain permanent-delete wording, each
                // from a plural resource with quantity 1.
                int delMsgCount = VnoteUtils.countVnotesInDir(appCt, 6);
                String message = delMsgCount > 0 ?
                        VnoteManager.getQuantityString(context,
                                R.plurals.dialog_delete_permanently_empty_trash_message,
                                1) :
                                    VnoteManager.getQuantityString(context,
                                            R.plurals.dialog_delete_permanantly_message,
                                            1);

                // No buttons or listeners are attached; the dialog carries only the title and
                // message.
                alertDialog = new AlertDialog.Builder(context).setTitle(title)
                                                            .setMessage(message)
                                                            .create();
                break;
            }
            case DIALOG_INBOX_SAVED_FOLDER_MOVE_FAILURE: {
                alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_saved_move_failed)
                .setMessage(R.string.dialog_message_inbox_saved_move_failure)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .create();
                break;
            }
            case DIALOG_SUBSCRIPTION_ERROR: {
                final String code = VnoteManager.getVttSubResponseCode();
                final String errorCode = VnoteManager.getVttSubPsiErrorCode();
                // With a null or empty response code no dialog is built, and createDialog returns
                // null. Otherwise the code must be a decimal integer string. Integer.parseInt
                // turns "500" into 500, which is passed with the second error code to
                // VnoteManager.getVttErrorMessage. A non-numeric code makes parseInt throw
                // NumberFormatException out of this method.
                if (!TextUtils.isEmpty(code) ) {
                    final int response = !TextUtils.isEmpty(code) ? Integer
                            .parseInt(code) :
                                -1;

                    final String errorMessage = VnoteManager.getVttErrorMessage(response,
                            errorCode);
                    alertDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.dialog_title_vtt_error)
                            .setMessage(errorMessage)
                            .setPositiveButton(R.string.dialog_button_ok, null).create();
                }
                break;
            }
            default: {
                // Nothing to do.
                break;
            }
        }
        // Returns the built dialog, or null when the id had no case or its case stopped before
        // building one.
        return alertDialog;
    }
}
