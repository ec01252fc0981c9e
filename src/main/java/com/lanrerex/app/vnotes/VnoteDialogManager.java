/*
 * Builds, refreshes and closes the vnote app's Android dialogs, each picked by an integer id, from
 * the subscription and plan data read through VnoteManager and DeviceCapabilities. createDialog
 * makes a new dialog for an id and wires in listener objects that get this manager, the activity
 * and, where given, the DialogQueueManager. prepareDialog updates a few of them before each show.
 * accept reacts to event 128 by closing the progress dialogs and cancelling the timeout messages
 * that startTimeout posts to timeoutHandler. The single shared instance comes from getInstance,
 * which also registers it with VnoteManager so accept gets events. Dialog 153 must be created
 * before it is prepared, because the two share the emailEdit field.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanrerex.app.customui.CustomAlertDialog;
import com.lanrerex.app.customui.ChoiceAdapter;
import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.app.customui.TipDialog;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.DateUtil;
import com.lanrerex.util.StringUtil;

import java.util.Vector;

/**
 * Manages all vnote related dialogs.
 */
public final class VnoteDialogManager implements MessageFilter {

    /*
     * ------------------------------------------------------------------------------
     *                          Constants
     * ------------------------------------------------------------------------------
     */

    /** Dialog OOBE states */
    private static final int OOBE_NONE = 0;
    /**
     * Compared with oobeState. In dialogs 205 and 207 this value picks the premium button label
     * dialog_tip_oob_basic_premium_button_title, and in dialog 208 it picks the start-free-trial
     * done text.
     */
    private static final int OOBE_FREE_TRIAL = 1;
    /**
     * Only dialog 208 tests this value directly, for its subscribe done text. Dialogs 205 and 207
     * give every non-zero state other than OOBE_FREE_TRIAL the subscribe_voicetotext button label,
     * so this state lands there too.
     */
    private static final int OOBE_UPGRADE_PAID = 2;

    /**
     * Set by the first getInstance call and returned by every later one. It is package-visible, so
     * other classes in the package can read it directly.
     */
    static VnoteDialogManager instance = null;
    /**
     * Holds the progress dialog built for id 116, so that dismissWaitDialog can close it when
     * accept sees a final subscription state. It stays null until createDialog has run for 116.
     */
    private AlertDialog waitDialog = null;
    /**
     * Holds the progress dialog built for id 253. accept closes it through dismissVerifyDialog on
     * every event 128, whatever the subscription state.
     */
    private AlertDialog verifyDialog = null;

    /**
     * Gets this manager when it is constructed. startTimeout posts messages with what 1 here, and
     * cancelTimeouts removes messages with what 1 and 2. Being volatile, a reassignment made on
     * one thread is seen by the others. Both methods check it for null first, so setting it to
     * null turns them into no-ops.
     */
    volatile Handler timeoutHandler = new InboxMessageHandler(this);

    String pendingText = null;
    /**
     * Set only when dialog 153 is created. prepareDialog for 153 reads it to attach a text watcher
     * and move the cursor. The local variable of the same name in createFeedbackDialog hides this
     * field and leaves it unchanged.
     */
    EditText emailEdit = null;
    /**
     * Last value read from VnoteUtils.getPlanMenuType when dialog 205, 207 or 208 was built. It is
     * compared with the OOBE_ constants above.
     */
    int oobeState = OOBE_NONE;

    /**
     * Returns an indeterminate ProgressDialog, which is an AlertDialog subclass, so it can be
     * stored in waitDialog or verifyDialog. Id 116 gets a progress message for the current
     * subscription state, and id 253 gets the verifying text. Any other id leaves the title and
     * message as empty strings.
     */
    private static AlertDialog createProgressDialog(Activity owner, int dialogId) {

        String title = "";
        String message = "";

                switch (dialogId) {
                    case 116:
                    {
                        // The state is read only once, when the dialog is created. The Activity
                        // keeps the built dialog, so prepareDialog reads the state again for id
                        // 116 before each show, and the message stays current.
                        int subState = VnoteManager.getCachedVttSubscription().getState();
                        title = owner.getString(R.string.dialog_title_please_wait);
                        message = VnoteUtils.getProgressMessage(owner, subState);
                        break;
                    }

                    case 253:
                        title = owner.getString(R.string.dialog_title_please_wait);
                        message = owner.getString(R.string.dialog_message_vtt_verifying_animation);
                        break;

                    default:
                        break;
                }


        ProgressDialog dlg = new ProgressDialog(owner);
        dlg.setTitle(title);
        dlg.setIndeterminate(true);
        dlg.setMessage(message);
        return dlg;
    }

    /**
     * Feeds dialog 219. It lists every plan from getPlans, not only the visible ones, as a choice
     * row. After those rows it may add one extra row that describes the current plan, and only
     * while that plan is unexpired.
     */
    private static ChoiceAdapter buildPlanChoices(Activity activity) {
        SubscriptionState state = DeviceCapabilities.getSubscription();
        Vector items = new Vector();

        {
            Vector list = DeviceCapabilities.getPlans();
            int size = list.size();
            for(int i = 0; i < size; ++i) {
                VttPlan plan = (VttPlan) list.get(i);
                String title;
                String summary;

                // The Spanish name and description are used when VnoteManager reports Spanish.
                // Otherwise the default-language fields are used. The other plan-listing code in
                // this class makes the same choice.
                if (VnoteManager.isSpanish()) {
                    title = plan.planNameEs;
                    summary = plan.descriptionEs;
                } else {
                    title = plan.planName;
                    summary = plan.description;
                }

                // Every plan row passes true as the third argument. Only the countdown row for a
                // paid plan, added further down, passes false.
                items.add(new ChoiceItem(title, summary, true));
            }
        }

        // The extra row needs a current plan with a non-empty name, and an expiry that is not yet
        // in the past. For example, with now at 1000 and expiryTime at 1500, the check gives 1000
        // - 1500 = -500 <= 0, so the row is considered. At now 1501 the result is 1, and no row is
        // added.
        if (state.currentPlan != null && !TextUtils.isEmpty(state.currentPlan.planName) &&
                Clock.now() - state.expiryTime <= 0) {
            boolean hasPlan = false;
            boolean hasFree = false;

            // A plan type of 0 adds the unsubscribe-free-trial row, and a plan type of 2 adds the
            // countdown row. Any other type adds nothing, even when the plan is unexpired.
            if (state.currentPlan.planType == 0) {
                hasFree = true;
            }

            if (state.currentPlan.planType == 2) {
                hasPlan = true;
            }

            // in case of in free trial
            if (hasFree) {
                String title = activity.getString(R.string.dialog_choice_title_unsubscribe_free_trial);
                String summary = activity.getString(R.string.dialog_choice_summary_unsubscribe_free_trial);
                items.add(new ChoiceItem(title, summary, true));
            } else if (hasPlan) {
                // The countdown text is formatted with the time left, from now to expiryTime,
                // first and the localized plan name second. The same name is also the row title.
                String duration = VnoteUtils.getTimeAgo(activity, Clock.now(),
                        state.expiryTime);
                String name = (VnoteManager.isSpanish()) ?
                        state.currentPlan.planNameEs : state.currentPlan.planName;
                String summary = String.format(activity.
                        getString(R.string.preference_value_plan_countdown), duration, name);
                items.add(new ChoiceItem(name, summary, false));
            }
        }

        return new ChoiceAdapter(activity, items);
    }

    /**
     * Lists the visible plans with the two-argument ChoiceItem constructor. Dialog 100 calls it
     * with trial set to false, and dialog 110 calls it with the result of isFreeTrial. When trial
     * is true, one unsubscribe-free-trial row is added after all the plan rows, so its position
     * equals the number of visible plans.
     */
    private static ChoiceAdapter buildPlanList(Activity activity, boolean trial) {
        Vector items = new Vector();

        // The return value is discarded. As in most places in this class, the call is made just
        // before DeviceCapabilities is read.
        VnoteManager.getCachedVttSubscription();
        Vector plans = DeviceCapabilities.getVisiblePlans();
        int size = plans.size();

        for(int i = 0; i < size; ++i) {
            VttPlan plan = (VttPlan) plans.get(i);

            String summary;
            String name;
            if (VnoteManager.isSpanish()) {
                name = plan.planNameEs;
                summary = plan.descriptionEs;
            } else {
                name = plan.planName;
                summary = plan.description;
            }

            items.add(new ChoiceItem(name, summary));
        }

        // add a unsubscribe item
        if (trial) {
            String title =
                activity.getString(R.string.dialog_choice_title_unsubscribe_free_trial);
            String summary =
                activity.getString(R.string.dialog_choice_summary_unsubscribe_free_trial);
            items.add(new ChoiceItem(title, summary));
        }

        return new ChoiceAdapter(activity, items);
    }

    /**
     * The first call builds the manager and adds it as a VnoteManager listener, which is how
     * accept receives events. Later calls skip both steps and return the same object. The null
     * check takes no lock.
     */
    public static VnoteDialogManager getInstance() {
        if (instance == null) {
            instance = new VnoteDialogManager();
            VnoteManager.addListener(instance);
        }
        return instance;
    }

    /**
     * <pre>
     * Builds the VTT subscription plan name strings
     * </pre>
     *
     * @param context
     *            A valid Context object associated with the application.
     * @return A plan string
     */
    private static String buildPlanMessage(Activity context, String planName, String options) {
        // The return value is discarded. The subscription data is then read only through
        // DeviceCapabilities.
        VnoteManager.getCachedVttSubscription();

        // The name of an active plan is looked up only while time remains. A statusCode of 1 reads
        // currentPlan, and 8 reads activePlan. Any other code, or a null plan, leaves
        // activeSubName empty.
        boolean hasSubscription = DeviceCapabilities.hasTimeRemaining();

        String activeSubName = "";

        if (hasSubscription) {
            SubscriptionState subscription = DeviceCapabilities.getSubscription();
            if (subscription != null) {
                if (subscription.statusCode == 1) {
                    if (subscription.currentPlan != null) {
                        activeSubName = subscription.currentPlan.planName;
                    }
                } else if (subscription.statusCode == 8) {
                    if (subscription.activePlan != null) {
                        activeSubName = subscription.activePlan.planName;
                    }
                }
            }
        }

        // With an active plan name, the "plan left" string is formatted with four arguments: plan,
        // options, plan and the active name. For example, plan "Basic", options "X" and active
        // "Pro" become ("Basic", "X", "Basic", "Pro"). Without one, the shorter string gets the
        // first three of these.
        if (!TextUtils.isEmpty(activeSubName)) {
            return String.format(context.getString(R.string.dialog_message_subscrbie_plan_mixed_description_plan_left),
                    planName, options, planName, activeSubName);
        } else {
            return String.format(context.getString(R.string.dialog_message_subscrbie_plan_mixed_description),
                    planName,
                    options, planName);
        }
    }

    /**
     * <pre>
     * Start try VTT
     * </pre>
     *
     * @param context
     *            A valid Context object associated with the application.
     */
    void startTrialSubscription(Activity context, DialogQueueManager dqm) {

        // State 3 takes the trial path. The plan index comes from findTrialPlanId, provisioning is
        // marked pending with 3, and offer dialog 103 is removed. Any other state uses the stored
        // selected index, marks pending with 4, and removes consent dialog 134. Both paths show
        // progress dialog 116 and start the timeout before the request is dispatched.
        if (VnoteManager.getCachedVttSubscription().getState() == 3) {
            VnoteManager.getCachedVttSubscription();
            int selectedIndex = DeviceCapabilities.findTrialPlanId();
            // Each dialog call here goes to the queue manager at high priority when one is given.
            // Otherwise it goes straight to the activity. The rest of the class follows the same
            // pattern.
            if (dqm != null) {
                dqm.showDialogWithPriority(116,
                        DialogQueueManager.highPriority);
            } else {
                context.showDialog(116);
            }

            // Posts a what-1 message that fires in 60 seconds unless cancelTimeouts runs first.
            // accept runs it when event 128 arrives with state 6, 7, 9 or 10.
            startTimeout();

            // The subscribe request carries this action string and the chosen plan index. No extra
            // data is passed.
            VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST",
                                                    selectedIndex, null);
            // The return value is discarded, and the provisioning flag is then set through the
            // static method.
            VnoteManager.getInstance();
            VnoteManager.setVttProvisionPending(3);

            Logger.logInfo(6, "Displaying dialog DIALOG_TRY_VOICETOTEXT_TRIAL");

            if (dqm != null) {
                // removeDialog makes the activity drop its stored copy, so the next
                // showDialog(103) builds the dialog again, with a fresh plan name and end date.
                dqm.removeDialog(103);
            } else {
                context.removeDialog(103);
            }
        } else {
            int index = VnoteManager.getCachedVttSubscription().getSelectedIndex();
            startTimeout();
            VnoteManager.dispatchSubscriptionRequest("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", index, null);
            VnoteManager.getInstance();
            VnoteManager.setVttProvisionPending(4);

            if (dqm != null) {
                dqm.showDialogWithPriority(116,
                        DialogQueueManager.highPriority);
                dqm.removeDialog(134);
            } else {
                context.showDialog(116);
                context.removeDialog(134);
            }
        }

        // The data consent is read after the request has gone out. setAutoForwardEnabled acts on
        // it only in appMode 2.
        boolean doForward = VnoteManager.getInstance().isDataConsentGiven();
        setAutoForwardEnabled(doForward);
    }

    /**
     * Does nothing unless Config.appMode is 2. In that mode it saves the consent flag against the
     * application context and then asks the capabilities object to refresh.
     */
    public static void setAutoForwardEnabled(boolean autoFwd) {
        if (Config.appMode == 2) {
            VnoteManager.getInstance();
            VnoteManager.getInstance();
            VnoteManager.setDataConsent(autoFwd, VnoteManager.getAppContext());
            VnoteManager.getCapabilities().notifyRefresh();
        }
    }

    /**
     * Asks for data consent or a transcription language when needed, else starts the subscription.
     */
    static void startSubscriptionFlow(VnoteDialogManager manager, Activity activity, DialogQueueManager dqm) {
        // A null activity ends the flow with nothing shown. With consent, or without consent in
        // any mode other than 2, dialog 156 comes first when getLanguageCount() > 0;
        // otherwise the subscription starts at once. Only appMode 2 without consent shows dialog
        // 134 first. Each dialog goes through dqm at high priority when dqm is given, else through
        // the activity.
        if (activity != null) {
            if (VnoteManager.getInstance().isDataConsentGiven()) {
                VnoteManager.getCachedVttSubscription();
                if (DeviceCapabilities.getLanguageCount() > 0) {
                    if (dqm != null) {
                        dqm.showDialogWithPriority(156, DialogQueueManager.highPriority);
                    } else {
                        activity.showDialog(156);
                    }
                } else {
                    manager.startTrialSubscription(activity, dqm);
                }
            } else if (Config.appMode == 2) {
                if (dqm != null) {
                    dqm.showDialogWithPriority(134, DialogQueueManager.highPriority);
                } else {
                    activity.showDialog(134);
                }
            } else {
                VnoteManager.getCachedVttSubscription();
                if (DeviceCapabilities.getLanguageCount() > 0) {
                    if (dqm != null) {
                        dqm.showDialogWithPriority(156, DialogQueueManager.highPriority);
                    } else {
                        activity.showDialog(156);
                    }
                } else {
                    manager.startTrialSubscription(activity, dqm);
                }
            }
        }
    }

    /**
     * The checkbox layout is inflated with the activity's root view as parent, when findViewById
     * finds one. The OK listener gets the checkbox, so it can read the choice when pressed.
     * Cancelling the dialog goes to a separate listener with the same queue manager and activity.
     */
    private AlertDialog createMrcDialog(final Activity owner, final DialogQueueManager dqm) {
        LayoutInflater inflater = (LayoutInflater) owner.getSystemService(owner.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_checkbox_dialog,
                (ViewGroup) owner.findViewById(R.id.root));

        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkbox);
        // The checkbox gets its own change listener. Its state is read through the checkbox
        // reference that MrcConfirmClickListener holds.
        checkBox.setOnCheckedChangeListener(new CheckChangeNoOpListener(this));

        AlertDialog dialog = new AlertDialog.Builder(owner).setTitle(
                R.string.dialig_title_mrc_subscribed).setView(layout).setPositiveButton(owner.getString(R.string.dialog_button_ok),
                new MrcConfirmClickListener(this, checkBox, dqm, owner)).setOnCancelListener(
                new DialogCancelListener2(this, dqm, owner)).create();

        return dialog;
    }

    /**
     * Builds the HTML option list for dialog 216 from the visible plans. Each plan name is wrapped
     * in the option format. The first option goes in as it is, and each later one is wrapped again
     * in the list format and appended. For plans A and B the result is opt(A) + list(opt(B)). With
     * no visible plans it returns null, and dialog 216 uses that null to skip the dialog.
     */
    private static Spanned buildPlanOptionsText(Activity context) {
        VnoteManager.getCachedVttSubscription();

        Vector paidPlans = DeviceCapabilities.getVisiblePlans();
        String planOptions = null;

        int count = paidPlans.size();
        Logger.logInfo(6, "number of paid plans " + count);

        for (int x = 0; x < count; x++) {
            String name;
            String option;

            // The two branches differ only in which name field they read. Both pass the name
            // through the same option format.
            if (VnoteManager.isSpanish()) {
                VttPlan spanishPlan = (VttPlan) paidPlans.elementAt(x);
                name = spanishPlan.planNameEs;
                option = String.format(context.getString(R.string.dialog_message_detail_plan_option), name);
            } else {
                VttPlan planItem = (VttPlan) paidPlans.elementAt(x);
                name = planItem.planName;
                option = String.format(context.getString(R.string.dialog_message_detail_plan_option), name);
            }

            if (planOptions != null) {
                planOptions = planOptions.
                        concat(String.format(context.getString(R.string.dialog_message_detail_plan_option_list), option));
            } else {
                planOptions = option;
            }
        }

        if (planOptions != null) {
            // The text is parsed as HTML, so markup in the format strings or in plan names shows
            // up as styling in the dialog.
            return Html.fromHtml(planOptions);
        } else {
            return null;
        }
    }

    /**
     * Builds feedback dialog 212 around the same email layout as dialog 153, with room for at
     * least four lines. The OK listener and the two clear listeners, one for Cancel and one for
     * back-cancel, each get this local EditText, not the emailEdit field.
     */
    private AlertDialog createFeedbackDialog(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.vnotes_autocopy_email_dialog, (ViewGroup) context
                .findViewById(R.id.autoCopyView));

        EditText emailEdit = (EditText) layout.findViewById(R.id.toEmailEdit);
        emailEdit.setMinLines(4);
        emailEdit.setHint(R.string.preference_send_feedback_hint);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.about_feedback_button)
                .setView(layout)
                .setPositiveButton(context.getString(R.string.dialog_button_ok),
                        new SaveNoteClickListener(this, emailEdit))
                .setNegativeButton(context.getString(R.string.dialog_button_cancel),
                        new ClearEditTextClickListener(this, emailEdit))
                .setOnCancelListener(new ClearEditTextClickListener(this, emailEdit)).create();

        return dialog;
    }

    /**
     * Each call posts one more what-1 message, so two calls queue two timeouts. cancelTimeouts
     * removes all of them at once. The delay is 60000 ms, which is 60 seconds.
     */
    final void startTimeout() {
        if (timeoutHandler != null) {
            Message m  = timeoutHandler.obtainMessage();
            m.what = 1;
            timeoutHandler.sendMessageDelayed(m, 60000L);
        }
    }

    /**
     * Does nothing before dialog 116 has been built or while it is hidden. dismiss keeps the
     * instance, so the activity can show it again later.
     */
    final void dismissWaitDialog() {
        if (waitDialog != null) {
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Has the same guards as dismissWaitDialog, but acts on dialog 253.
     */
    final void dismissVerifyDialog() {
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
        }
    }

    /**
     * <pre>
     * Creates a dialog
     * <p>
     * The alert dialogs will be created here.
     * <p>
     * <p>
     * @param id the dialog id.
     * @return The created dialog, or null when there is none for the id.
     */
    public final AlertDialog createDialog(final Activity context, int id, DialogQueueManager dqm) {

        // Each case builds a new dialog or leaves it null. A null result means the caller shows
        // nothing. Ids without a case reach the default branch, which logs and returns null. Most
        // listeners get this manager plus the activity, and where needed the queue manager and id,
        // so they can show or remove follow-up dialogs.
        AlertDialog dialog = null;

        switch (id) {

        case 100:
        {
            // Shows the visible plans with no unsubscribe row, and row 0 checked. The item
            // listener is null, so the checked row is tracked only by the list view. prepareDialog
            // checks row 0 again before each show.
            ChoiceAdapter choiceAdapter = buildPlanList(context, false);

            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.preference_dialog_title_manage_subscriptions)).
                    setSingleChoiceItems(choiceAdapter, 0, null).setPositiveButton(
                    context.getString(R.string.dialog_title_subscribe),
                        new SubscribeSelectionClickListener(this, dqm, context)).setNegativeButton(
                    context.getString(R.string.dialog_button_cancel),
                    new RemoveDialog100ClickListener(this, context)).setOnCancelListener(
                    new Dialog100CancelListener(this, context)).create();

            break;
        }
        // Ids 101 and 102 differ only in their message. OK has a null listener, so it just closes
        // the dialog.
        case 101:

            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_subscribing_voicetotext)).setMessage(
                    R.string.dialog_message_subscribing_monthly).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        case 102:
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_subscribing_voicetotext)).setMessage(
                    R.string.dialog_message_subscribing_for_day).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        case 103:
        {
            // The trial plan's index comes from findTrialPlanId and is turned into a localized
            // plan name for the offer text.
            VnoteManager.getCachedVttSubscription();
            int selectedIndex = DeviceCapabilities.findTrialPlanId();
            VnoteManager.getCachedVttSubscription();
            String planName = DeviceCapabilities.getLocalizedPlanName(selectedIndex);
            // The end date is based on the wall clock at creation time. It then stays fixed until
            // the dialog is removed, which startTrialSubscription does.
            String endDate = DateUtil.formatNextMonth(System.currentTimeMillis());

            // Formatted with the plan name first and the end date second.
            final String message = String.format(context.getString(R.string.dialog_message_try_voicetotext_trial),
                    planName, endDate);

            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_try_voicetotext)).setMessage(
                    message).setPositiveButton(R.string.dialog_button_start_trail,
                    new RetryDialogClickListener(this, context, dqm)).setNegativeButton(
                    R.string.dialog_button_cancel, new RemoveDialog103ClickListener(this, context)).create();

            // Besides the two buttons, key presses on this dialog go to Dialog103KeyListener.
            dialog.setOnKeyListener(new Dialog103KeyListener(this, context));
            break;
        }
        case 105:
        {
            // Uses an empty name when there is no current plan, so the format always gets a
            // string.
            String subName = DeviceCapabilities.getSubscription().currentPlan != null
                    ? DeviceCapabilities.getSubscription().currentPlan.planName : "";
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_unsubcribed_confirm)).setMessage(
                    String.format(context.getString(R.string.dialog_message_unsubscribing_monthly),
                    subName)).setPositiveButton(R.string.dialog_button_ok, null).create();
            break;
        }
        case 106:
        {
                 VnoteManager.getCachedVttSubscription();
                 // Picks one of three texts. With no time remaining, the plain unsubscribe text
                 // gets the current plan name. With time remaining on a free trial, the trial
                 // title and message are used. Otherwise the message names the current and active
                 // plans and the days left.
                 boolean hasTimeRemaining = DeviceCapabilities.hasTimeRemaining();
                 String subName = "";
                 if(DeviceCapabilities.getSubscription().currentPlan != null)
                 {
                     subName = DeviceCapabilities.getSubscription().currentPlan.planName;
                 }
                 String title = context.getString(R.string.dialog_title_unsubscribe_voicemail_to_text);
                 String text;
                 if (hasTimeRemaining) {

                    VnoteManager.getCachedVttSubscription();
                    boolean isfreetrail = DeviceCapabilities.isFreeTrial();
                    VnoteManager.getCachedVttSubscription();
                    int days = DeviceCapabilities.getDaysRemaining();

                    if (isfreetrail) {
                        title = context.getString(R.string.dialog_choice_title_unsubscribe_free_trial);
                        text = context.getString(R.string.dialog_message_unsubscribe_trial);
                    } else {
                        String planName = "";
                        if(DeviceCapabilities.getSubscription().activePlan != null)
                        {
                             planName = DeviceCapabilities.getSubscription().activePlan.planName;
                        }
                        String message;
                        // A value of 1 or less uses the singular string and always formats 1. So 0
                        // or a negative count still reads as 1. For example, 5 days uses the
                        // plural string with 5.
                        if (days <= 1) {
                            message = context
                                    .getString(R.string.dialog_message_unsubscribe_trial_left_single);
                            text = String.format(message, subName,planName,1);
                        } else {
                            message = context
                                    .getString(R.string.dialog_message_unsubscribe_trial_left);
                            text = String.format(message, subName,planName,days);
                        }
                    }
                } else {

                    String message = context.getString(R.string.dialog_message_unsubscribe);
                    text = String.format(message, subName);
                }

                 // The Unsubscribe button, the Cancel button and back-cancel each have their own
                 // listener, all given the queue manager and the activity.
                 dialog =
                   new AlertDialog.Builder(context).setTitle(title).setMessage(
                   text).setPositiveButton(R.string.dialog_button_unsubscribe,
                   new UnsubscribeChoiceClickListener(this, dqm,
                   context)).setNegativeButton(R.string.dialog_button_cancel,
                   new OwnerClickListener(this, dqm, context)).setOnCancelListener(
                   new OwnerCancelListener(this, dqm, context)).create();
             dialog.setOnKeyListener(new Dialog106KeyListener(this, context));
                break;
        }
        case 107:
        {
            // The pending-state value is used as the plan index for the localized name in the
            // confirmation text.
            int selectedIndex = VnoteManager.getCachedVttSubscription().getPendingState();
            VnoteManager.getCachedVttSubscription();
            String planName = DeviceCapabilities.getLocalizedPlanName(selectedIndex);
            Logger.logInfo(6, "Subscribing  generic service " + planName);
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_subscribing_voicetotext)).setMessage(
                    String.format(context.getString(R.string.dialog_message_subscribing_generic),
                    planName)).setPositiveButton(R.string.dialog_button_ok,
                    new DismissDialog107Listener(this, context)).create();
            // Key presses go to BackKeyDismissListener2 with the activity. OK goes to
            // DismissDialog107Listener.
            dialog.setOnKeyListener(new BackKeyDismissListener2(this, context));
            break;
        }
        case 108:
        {
            VnoteManager.getCachedVttSubscription();
            // The plan type is read from the list only when there is exactly one visible plan.
            // Otherwise it falls back to 0.
            int planCount = DeviceCapabilities.getVisiblePlans().size();
            int planType;
            if (planCount == 1) {
                VnoteManager.getCachedVttSubscription();
                planType = ((VttPlan) DeviceCapabilities.getVisiblePlans().get(0)).planType;
            } else {
                planType = 0;
            }
            VnoteManager.getCachedVttSubscription();
            String planName = DeviceCapabilities.getLocalizedPlanName(planType);
            VnoteManager.getInstance();
            String options = VnoteManager.getPlanNameForType(planType);
            // The dialog is built only when there is exactly one visible plan and a non-empty plan
            // name for its type. For example, two visible plans give type 0 and fail the count
            // test, so the result is null.
            if (!TextUtils.isEmpty(options) && planCount == 1) {
                String title = String.format(context.getString(R.string.dialog_title_plan_options), planName);
                String subscribe = context.getString(R.string.dialog_title_subscribe);
                String cancel = context.getString(R.string.dialog_button_cancel);
                String message = buildPlanMessage(context, planName, options);
                dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(message))
                        .setPositiveButton(subscribe,
                                new DialogRetryClickListener(this, planType, context, dqm))
                        .setNegativeButton(cancel, new RemoveDialog108ClickListener(this, context))
                        .setOnCancelListener(new CancelRemove108Listener(this, context)).create();
                // This break leaves the case with the built dialog. Every other path through the
                // case goes on to set the dialog to null.
                break;
            }
            dialog = null;
            break;
        }
        case 109:
        {
            // As in dialog 107, the pending-state value serves as the plan index. The name fills
            // both placeholders of the active-trial string.
            int selectedIndex = VnoteManager.getCachedVttSubscription().getPendingState();
            VnoteManager.getCachedVttSubscription();
            String planName = DeviceCapabilities.getLocalizedPlanName(selectedIndex);
            Logger.logInfo(6, "Subscribing  generic service with trial active" + planName);
            dialog = new AlertDialog.Builder(context).setTitle(
                context.getString(R.string.dialog_title_subscribing_voicetotext)).setMessage(
                String.format(context.getString(R.string.dialog_message_subscribing_active_trial_left),
                      planName, planName)).setPositiveButton(
                R.string.dialog_button_ok, new RemoveDialog109ClickListener(this, context)).create();
            dialog.setOnKeyListener(new RemoveDialog109KeyListener(this, context));
            break;
        }
        case 110:
            {
                final String value_plan = context.getString(
                        R.string.dialog_choice_title_unsubscribe_free_trial);
                final String subscribe = context.getString(R.string.dialog_title_subscribe);
                final String unsubscribe = context.getString(R.string.dialog_button_unsubscribe);

                VnoteManager.getCachedVttSubscription();
                // The unsubscribe-free-trial row is added only while on a free trial.
                // UpdateButtonLabelListener gets that row's title and both button labels, and
                // SubscribeClickListener gets the unsubscribe label.
                ChoiceAdapter freeTrialAdapter =
                        buildPlanList(context, DeviceCapabilities.isFreeTrial());

                dialog = new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.dialog_title_manage_subscription)).
                        setSingleChoiceItems(freeTrialAdapter, 0, new UpdateButtonLabelListener(this, value_plan, unsubscribe, subscribe)).setPositiveButton(
                        context.getString(R.string.dialog_title_subscribe),
                                new SubscribeClickListener(this, unsubscribe, context)).setNegativeButton(
                        context.getString(R.string.dialog_button_cancel),
                        new RemoveDialog110ClickListener(this, context)).setOnCancelListener(
                        new RemoveDialog110CancelListener(this, context)).create();

                break;
            }
        case 111:

            // Confirms ending a free trial. Only the Unsubscribe button gets the queue manager,
            // through UnsubscribeConfirmListener.
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_choice_title_unsubscribe_free_trial)).
                    setMessage(R.string.dialog_message_unsubscribe_trial).setPositiveButton(
                    R.string.dialog_button_unsubscribe,
                    new UnsubscribeConfirmListener(this, context, dqm)).setNegativeButton(
                    R.string.dialog_button_cancel, new RemoveDialog111ClickListener(this, context)).create();
            break;
        case 112:
        case 113:
        case 114:
        {
            // Ids 112, 113 and 114 share one title and one pair of listeners. Only the message
            // differs: 113 inserts the current plan name, and 114 uses a fixed confirmation.
            String subName = "";
            String message;
            String title;
            if(DeviceCapabilities.getSubscription().currentPlan!= null)
            {
             subName = DeviceCapabilities.getSubscription().currentPlan.planName;
            }
            switch (id) {
            case 112:
                title = context.getString(R.string.dialog_title_unsubcribed_confirm);
                message = String.format(context.
                    getString(R.string.dialog_message_unsubscribing_monthly));
                break;
            case 113:
                title = context.getString(R.string.dialog_title_unsubcribed_confirm);
                message = String.format(context.
                        getString(R.string.dialog_message_unsubscribing_monthly_with_free_trial),
                        subName);
                break;
            case 114:
                title = context.getString(R.string.dialog_title_unsubcribed_confirm);
                message = context.getString(R.string.dialog_message_unsubcribed_free_trial_confirm);
                break;
            case 115:
                title = context.getString(R.string.dialog_title_free_trial_ended_confirm);
                message = context.getString(R.string.dialog_message_free_trial_ended_confirm);
                break;
            default:
                if(DeviceCapabilities.getSubscription().currentPlan != null) {
                    subName = DeviceCapabilities.getSubscription().currentPlan.planName;
                }
                title = String.format(context.getString(R.string.dialog_title_plan_ended_confirm),
                        subName);
                message = String.format(context.
                    getString(R.string.dialog_message_plan_ended_confirm), subName);
                break;
            }

            // The listeners get the id, so one listener class can serve all three confirmation
            // dialogs.
            dialog =
                new AlertDialog.Builder(context).setTitle(title).setMessage(message).
                setPositiveButton(R.string.dialog_button_ok,
                new ConfirmDialogClickListener(this, dqm, id,
                        context)).setOnCancelListener(new CancelDialogListener(this, dqm, id, context)).
                                create();

            break;
        }
        case 115:
        case 221:
        {
            String msg;
            String title;
            String subName = "";
            // Id 115 uses the fixed free-trial-ended strings. Id 221 puts the current plan name,
            // or an empty one, into both title and message.
            if (id == 115) {

                 title = context.getString(R.string.dialog_title_free_trial_ended_confirm);
                 msg = context.getString(R.string.dialog_message_free_trial_ended_confirm);

            } else {

                if (DeviceCapabilities.getSubscription().currentPlan != null)
                {
                    subName = DeviceCapabilities.getSubscription().currentPlan.planName;
                }

                title = String.format(context.getString(R.string.dialog_title_plan_ended_confirm),
                        subName);
                msg = String.format(context.getString(R.string.dialog_message_plan_ended_confirm),
                        subName);
            }

            // Both ids offer a No button and a Subscribe button. PaidPlanClickListener gets the
            // id, so it can tell the two dialogs apart.
            dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(
                    msg).setNegativeButton(R.string.btn_opt_in_no,
                    new ClickDismissListener(this, dqm, id, context)).setPositiveButton(
                    R.string.dialog_button_subscribe,
                        new PaidPlanClickListener(this, id, dqm, context)).setOnCancelListener(
                    new CancelDialogListener(this, dqm, id, context)).create();

            break;
        }
        case 116:
            // Keeps the reference, so dismissWaitDialog can close this dialog later. Its text is
            // refreshed in prepareDialog.
            waitDialog = this.createProgressDialog(context, id);
            waitDialog.setOnKeyListener(new DismissDialog116KeyListener(this, dqm, context));

            dialog = waitDialog;
            break;

        case 117:
        {
            AlertDialog.Builder buildTimeoutDialog =
                    new AlertDialog.Builder(context);

            buildTimeoutDialog.setTitle(R.string.dialog_title_vtt_error);
            buildTimeoutDialog.setMessage(R.string.dialog_message_vtt_subscription_timeout_error);
            buildTimeoutDialog.setPositiveButton(R.string.dialog_button_ok, null);

            dialog = buildTimeoutDialog.create();
            break;
        }

        case 118:
        {
            // Shows the social network data failure. Its OK listener gets the activity, not the
            // queue manager.
            AlertDialog.Builder buildAuthTimeOutDlg =
                new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.dialog_title_vtt_error)).setMessage(
                        R.string.social_network_data_failure).setPositiveButton(R.string.dialog_button_ok,
                                new FinishActivityClickListener(this, context));

            dialog = buildAuthTimeOutDlg.create();
            break;
        }

        case 119:
        {
            // The Twitter duplicate-post error. OK uses a listener built only from this manager.
            AlertDialog.Builder buildDuplicateTwtDlg =
                new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.dialog_title_vtt_error)).setMessage(
                        R.string.social_network_twitter_duplicate_message).setPositiveButton(
                        R.string.dialog_button_ok, new NoOpClickListener(this));
            dialog = buildDuplicateTwtDlg.create();
            break;
        }

        case 120:
        case 121:
        {
            String twtfbAuthTimeoutDlg = "";
            String socialId = "";

            // Id 121 names Facebook, and id 120 names Twitter. Both then use the same timeout
            // string, with OK removing the dialog by its id.
            if(id == 121){
                socialId = context.getString(R.string.social_network_title_facebook);
            }
            else {
                socialId = context.getString(R.string.social_network_title_twitter);
            }

                    AlertDialog.Builder twtFbAuthBuilder = new AlertDialog.Builder(context);
                    twtFbAuthBuilder.setTitle(R.string.dialog_title_vtt_error);
                    twtfbAuthTimeoutDlg =
                            String.format(context.getString(R.string.social_network_timeout_error), socialId);
                    twtFbAuthBuilder.setMessage(twtfbAuthTimeoutDlg);
                    twtFbAuthBuilder.setPositiveButton(R.string.dialog_button_ok,
                            new RemoveDialogByIdClickListener(this, context, id));
                    dialog = twtFbAuthBuilder.create();

            break;
        }

        case 122:
        {
            AlertDialog.Builder buildDuplicateFbDlg =
                new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.dialog_title_vtt_error)).setMessage(
                        R.string.dialog_message_duplicate_fb_status).setPositiveButton(
                        R.string.dialog_button_ok, new NoOpDialogClickListener(this));
            dialog = buildDuplicateFbDlg.create();
            break;
        }

        case 123:
        case 124:
        {
            String socialMessage = "";
            // Id 123 shows the Facebook authentication failure, and id 124 the Twitter one. The
            // listener gets the id.
            if (id == 123) {
                socialMessage =
                        context.getString(R.string.dialog_message_authentication_failed_facebook);
            } else {
                socialMessage =
                        context.getString(R.string.dialog_message_authentication_failed_twitter);
            }

            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_vtt_error)).setMessage(
                    socialMessage).setPositiveButton(R.string.dialog_button_ok,
                    new DialogActionClickListener(this, id, context)).create();
            break;
        }
        case 125:
            // The SD card removed error. OK goes to RemoveDialog125ClickListener.
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_error_sdcard)).setMessage(
                    R.string.dialog_message_error_sdcard_removed).setPositiveButton(
                    R.string.dialog_button_ok, new RemoveDialog125ClickListener(this, context)).create();
            break;
        case 126:
            // The no-SD-card error. prepareDialog replaces this message with the one chosen by
            // VnoteUtils.getSdCardErrorMessage before each show.
            dialog = new AlertDialog.Builder(context).setTitle(
                    context.getString(R.string.dialog_title_error_sdcard)).setMessage(
                    R.string.dialog_message_error_no_sdcard).setPositiveButton(
                    R.string.dialog_button_ok, new DismissDialog126Listener(this, context)).create();
            break;
        case 127:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_saved_at_limit).setMessage(
                    R.string.dialog_message_saved_at_limit_error).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        case 128:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_error).setMessage(
                    R.string.dialog_message_inbox_full).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        case 129:
            // The duplicate message error. prepareDialog sets its title, message and OK text again
            // before each show.
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_duplicate_message).setMessage(
                        R.string.dialog_message_duplicate_error).setPositiveButton(
                        R.string.dialog_button_ok, null).create();
            break;

        case 130:
            // Offers the free trial. Only the positive button has a listener, which gets the queue
            // manager. No just closes the dialog.
            dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_title_unavailable_option))
                    .setMessage(context.getString(R.string.dialog_summay_subscribe_to_freetrail))
                    .setPositiveButton(R.string.dialog_button_free_trial,
                            new ConfirmSubscribeListener(this, dqm, context))
                    .setNegativeButton(R.string.btn_opt_in_no, null).create();
            break;

        case 131:
        {
            VnoteManager.getCachedVttSubscription();
            // Built only when there is exactly one visible plan. With any other count it returns
            // null.
            if (DeviceCapabilities.getVisiblePlans().size() != 1) {
               dialog = null;
               break;
            }

            VnoteManager.getCachedVttSubscription();
            VttPlan planItem = (VttPlan) DeviceCapabilities.getVisiblePlans().get(0);
            // A null list entry gives an empty plan name for the subscribe listener.
            String subName = planItem != null ? planItem.planName : "";

            dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.dialog_title_unavailable_option))
                    .setMessage(R.string.dialog_summay_subscribe_to_mrc)
                    .setPositiveButton(R.string.dialog_title_subscribe,
                            new SubscribeClickListener2(this, subName, dqm, context))
                    .setNegativeButton(R.string.btn_opt_in_no, null).create();

            break;
        }

        case 132:
        case 133:
        {
            String socialPostMsg = "";
            // Id 133 is the Twitter post limit, and id 132 the Facebook one. OK only closes the
            // dialog.
            if (id == 133) {
                socialPostMsg = context.getString(R.string.dialog_message_twitter_post_maxed_out);
            } else {
                socialPostMsg = context.getString(R.string.dialog_message_facebook_post_maxed_out);
            }

            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_vtt_error).setMessage(
                    socialPostMsg).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;
        }

        case 134:
            // The consent dialog of the subscription flow. Agree and Disagree both get the queue
            // manager, so they can continue or reset the flow. Key presses are caught by
            // BackKeyListener.
            dialog = new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.dialog_title_data_collection_consent))
            .setMessage(context.getString(R.string.dialog_message_data_collection_consent_static))
            .setPositiveButton(R.string.dialog_button_agree, new NextStepClickListener(this, context, dqm))
            .setNegativeButton(R.string.dialog_button_disagree, new ResetSettingsListener(this, context, dqm))
            .create();

            dialog.setOnKeyListener(new BackKeyListener(this, context, dqm));
            break;

        case 135:
            // Shows the same consent text as 134, but its two listeners take only the activity and
            // no queue manager.
            dialog = new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.dialog_title_data_collection_consent))
            .setMessage(context.getString(R.string.dialog_message_data_collection_consent_static))
            .setPositiveButton(R.string.dialog_button_agree, new SetFlagTrueListener(this, context))
            .setNegativeButton(R.string.dialog_button_disagree, new ResetDialog134FalseListener(this, context))
            .create();
            break;

        case 136:
            /*
             * Deleted folder is now full, notify the user
             */
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_deleted_folder_full).setMessage(
                    R.string.dialog_message_deleted_folder_now_full).setPositiveButton(
                    R.string.dialog_button_empty_deleted, new ShowDialog137Listener(this, dqm, context)).setNegativeButton(
                    R.string.dialog_button_cancel, null).create();
            break;

        case 137:
            // Confirms emptying the deleted folder. The positive listener gets only this manager.
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_empty_deleted_folder).setMessage(
                    R.string.dialog_message_empty_deleted_folder).setPositiveButton(
                    R.string.dialog_button_empty_deleted_folder, new SendMailboxListener(this)).setNegativeButton(
                    R.string.dialog_button_cancel, null).create();
            break;

        case 138:
            /*
             * Inbox folder is now full, notify the user
             */
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_inbox_folder_full).setMessage(
                    R.string.dialog_message_inbox_folder_now_full).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 139:
        {
            // The plural text is always asked for with a quantity of 1.
            int messagesCount = 1;
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_inbox_folder_full)
                    .setMessage(VnoteManager.getQuantityString(context,
                            R.plurals.dialog_message_inbox_folder_full_to_restore,
                            messagesCount))
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create();
            break;
        }

        case 140:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_saved_at_limit).setMessage(
                    R.string.dialog_message_saved_at_limit_previously_error).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 142:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_saved_at_count_limit).setMessage(
                    R.string.dialog_message_saved_at_count_limit_previously_error).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 143:
            dialog = new AlertDialog.Builder(context)
                         .setTitle(R.string.dialog_title_saved_at_count_limit)
                         .setMessage(R.string.dialog_message_saved_at_count_limit_error)
                         .setPositiveButton(R.string.dialog_button_ok, null)
                         .create();
            break;

        // Has a message but no title. OK goes to IgnoreClickListener.
        case 144:
            dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_message_error_media_player)
                    .setPositiveButton(R.string.dialog_button_ok, new IgnoreClickListener(this))
                    .create();
            break;

        case 145:
            dialog = new AlertDialog.Builder(context).setTitle(
                R.string.dialog_title_attention).setMessage(
                R.string.dialog_message_vnote_error_playback_prepare_error).setPositiveButton(
                R.string.dialog_button_ok, null).create();
            break;

        case 146:
            // The "cannot operate during call" notice. OK goes to IgnoreClickListener2.
            dialog = new AlertDialog.Builder(context)
                         .setTitle(R.string.dialog_title_attention)
                         .setPositiveButton(R.string.dialog_button_ok, new IgnoreClickListener2(this))
                         .setMessage(R.string.dialog_message_cannot_operate_during_call)
                         .create();
            break;

        case 147:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_attention).setMessage(
                    R.string.dialog_message_vnote_error_recording_limit_reached).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 148:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_attention).setMessage(
                    R.string.dialog_message_vnote_error_record_out_of_memory).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 149:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_attention).setMessage(
                    R.string.dialog_message_vnote_error_record_failed).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        case 150:
        {
            // A Dialog keeps only one key listener, so the BackKeyDismissListener set below
            // replaces NoKeyListener. It is created as a ProgressDialog so the indeterminate
            // spinner can be set.
            ProgressDialog moveToPhoneDialog = new ProgressDialog(context);
            dialog = moveToPhoneDialog;
            moveToPhoneDialog.setTitle(R.string.dialog_title_move_to_sd);
            moveToPhoneDialog.setIndeterminate(true);
            moveToPhoneDialog.setOnKeyListener(new NoKeyListener(this));
            moveToPhoneDialog.setMessage(context.getString(R.string.dialog_message_moving));
            moveToPhoneDialog.setOnKeyListener(new BackKeyDismissListener(this));
            break;
        }

        case 151:
        {
            VnoteManager.getInstance();
            // With an empty active plan name, the generic learn-more trial text is used. Otherwise
            // the plan name itself becomes the message.
            String activePlan = VnoteManager.getSingleActivePlanName();

            CustomAlertDialog dlg = new CustomAlertDialog(context);
            dlg.setTitle(context
                    .getString(R.string.dialog_button_learn_about_trail));
            dlg.setMessage(TextUtils.isEmpty(activePlan) ?
                    context
                    .getString(R.string.dialog_message_learn_more_trial)
                    : activePlan);
            // Start Trial uses the same ConfirmSubscribeListener as dialog 130. Close goes to
            // IgnoreClickListener3.
            dlg.addButton(
                    DialogInterface.BUTTON_POSITIVE,
                    context
                            .getString(R.string.dialog_button_start_month_trail),
                    new ConfirmSubscribeListener(this, dqm, context), true);
            dlg.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(R.string.dialog_button_close),
                    new IgnoreClickListener3(this));
            dialog = dlg;

            break;
        }

        case 152:
        {
            String subName = "";
            if (DeviceCapabilities.getSubscription().currentPlan != null) {
                subName = DeviceCapabilities.getSubscription().currentPlan.planName;
            }
            String title = String.format(context.getString(R.string.dialog_title_voicemail_plan_activated),
                    subName);
            // The plan name fills both placeholders. On a free trial, the title and message are
            // replaced by the auto-forward reminder strings.
            String message = String.format(
                    context.getString(R.string.dialog_message_plan_service_activated_setup), subName, subName);
            VnoteManager.getCachedVttSubscription();
            if (DeviceCapabilities.isFreeTrial()) {
                title = context.getString(R.string.dialog_title_auto_forward_reminder);
                message = context.getString(R.string.dialog_message_auto_forward_free_trial_setup);
            }
            // Add My Email opens dialog 153 through ShowDialog153ClickListener. No goes to
            // DismissDialog152Listener.
            dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.dialog_btn_add_my_email,
                            new ShowDialog153ClickListener(this, dqm, context))
                    .setNegativeButton(R.string.btn_opt_in_no, new DismissDialog152Listener(this, context))
                    .create();
            break;
        }

        case 153:
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent. The EditText is stored in the field, so prepareDialog for
            // 153 can reach it.
            View layout = inflater.inflate(R.layout.vnotes_autocopy_email_dialog, null);
            emailEdit = (EditText) layout.findViewById(R.id.toEmailEdit);
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.preference_autocopy_email_address_title_2).setView(layout)
                    .setPositiveButton(R.string.dialog_button_ok, new SaveNameClickListener(this, dqm, context))
                    .setNegativeButton(R.string.dialog_button_cancel,
                            new ClickNotifyListener(this, dqm, context))
                    .setOnCancelListener(new CancelNotifyListener(this, dqm, context)).create();
            break;
        }

        case 154:
        {
            // The archive email address is read when the dialog is built and put into the message.
            String archiveEmail = VnoteManager.getArchiveEmail();
            dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_auto_forward_enabled)
                    .setMessage(String.format(context.getString(R.string.dialog_message_auto_forward_enabled),
                            archiveEmail))
                    .setPositiveButton(R.string.dialog_button_ok,
                            new RemoveDialog154ClickListener(this, dqm, context)).create();
            break;
        }

        case 155:
        {
            ProgressDialog moveToInboxDialog = new ProgressDialog(context);
            dialog = moveToInboxDialog;
            moveToInboxDialog.setTitle(R.string.dialog_title_move_to_inbox_wait);
            moveToInboxDialog.setIndeterminate(true);
            // As in dialog 150, the second setOnKeyListener call replaces NoKeyListener.
            moveToInboxDialog.setOnKeyListener(new NoKeyListener(this));
            // The plural message is formatted through the application context.
            moveToInboxDialog.setMessage(VnoteManager.formatQuantityString(context.getApplicationContext(),
                    R.plurals.dialog_message_multi_move, 1, 1, 1));
            moveToInboxDialog.setOnKeyListener(new BackKeyDismissListener(this));
            break;
        }

        case 156:
        {
            // The return value is discarded. The title actually used is chosen below.
            context.getString(R.string.preference_title_transcription_language_option);
            VnoteManager.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VnoteManager.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            // The settings-screen flag selects the change-language title. The flag defaults to
            // false, which selects the first-choice title.
            String title = prefs.getBoolean("preference_lang_call_from_setting_screen", false)
                    ? context.getString(R.string.dialog_title_transcription_language_change_option)
                    : context.getString(R.string.preference_title_transcription_language_option);
            // Row 1 is checked when the encoded transcription language equals the encoded Spanish
            // id, ignoring case. Otherwise row 0 is checked.
            int checkedItem = VnoteManager.getEncodedLanguage(VnoteManager.getInstance().getTranscriptionLanguage())
                    .equalsIgnoreCase(context.getString(R.string.id_encoded_spanish)) ? 1 : 0;
            // One SharedPreferences.Editor is created here and shared by the OK listener and both
            // cancel listeners. The item listener is a no-op, so the checked row is read only when
            // a button is pressed.
            dialog = new AlertDialog.Builder(context).setTitle(title)
                    .setSingleChoiceItems(R.array.preference_transcription_language_option_entries, checkedItem,
                            new NoOpClickListener2(this))
                    .setPositiveButton(context.getString(R.string.dialog_button_ok),
                            new LanguageOkListener(this, prefs, context, dqm, editor))
                    .setNegativeButton(context.getString(R.string.dialog_button_cancel),
                            new LanguageCancelListener(this, prefs, context, dqm, editor))
                    .setOnCancelListener(new LanguageCancelListener(this, prefs, context, dqm, editor)).create();
            break;
        }

        case 200:
            {
                // Ids 200 and 201 show the same welcome text. They differ in the tips dialog that
                // Show Me opens, 202 or 203, and in the No listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_message_title));
                builder.setNegativeButton(context.getString(R.string.btn_opt_in_no), new IgnoreClickListener4(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me), new ShowDialog202Listener(this, dqm, context));

                dialog = builder.create();
            }
            break;
        case 201:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_message_title));
                builder.setNegativeButton(context.getString(R.string.btn_opt_in_no), new IgnoreClickListener5(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me), new ShowDialog203Listener(this, dqm, context));
                dialog = builder.create();
            }
            break;
        case 202:
        {
            // A single-space title is set. Tips are added in display order, and some are skipped
            // by condition.
            TipDialog tipDialog = new TipDialog(context);
            dialog = tipDialog;
            tipDialog.setTitle(" ");

            // The widget tip appears only when VnoteUtils finds a contact widget.
            if (VnoteUtils.hasContactWidget(context.getApplicationContext())) {
                tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_widget_title),
                            R.id.oobe_widget,
                    context.getString(R.string.dialog_tip_oobe_widget_message));
            }

            // The multiselect tip is added only on API level 14 (Ice Cream Sandwich) or later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                 tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_multiselect_title),
                        R.id.oobe_multiselect ,
                        context.getString(R.string.dialog_tip_oobe_multiselect_message));
            }

            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_themes_title),
                    R.id.oobe_themes,
                    context.getString(R.string.dialog_tip_oobe_themes_message));
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_inline_playback_title),
                        R.id.oobe_inline_playback,
                    context.getString(R.string.dialog_tip_oobe_inline_playback_message));
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_sharing_title),
                    R.id.oobe_share_premium,
                    context.getString(R.string.dialog_tip_oobe_sharing_message));
            // The auto-forward tip passes 0 and null where the image would go. It has a button,
            // with a no-op view listener, and a bottom message.
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_autoforward_title),
                    0,
                    null,
                    context.getString(R.string.dialog_tip_oobe_autoforward_message),
                    context.getString(R.string.dialog_tip_oobe_autoforward_button_title),
                    new NoOpViewClickListener(this),
                    context.getString(R.string.dialog_tip_oobe_autoforward_message_bottom));
            break;
        }

        case 203:
        {
            TipDialog tipDialog = new TipDialog(context);
            dialog = tipDialog;
            tipDialog.setTitle(" ");

            // Holds the same tip types as 202 in a different order, with mailbox and composing
            // tips added and the auto-forward tip left out.
            tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_themes_title),
                        R.id.oobe_themes,
                        context.getString(R.string.dialog_tip_oobe_themes_message));

            if (VnoteUtils.hasContactWidget(context.getApplicationContext())) {
                tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_widget_title),
                                R.id.oobe_widget,
                        context.getString(R.string.dialog_tip_oobe_widget_message));
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                 tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_multiselect_title),
                        R.id.oobe_multiselect ,
                        context.getString(R.string.dialog_tip_oobe_multiselect_message));
            }

            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oob_basic_mailboxes_title),
                                R.id.oobe_mailboxes,
                    context.getString(R.string.dialog_tip_oob_basic_mailboxes_message));
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oob_basic_composing_title),
                            R.id.oobe_composing,
                    context.getString(R.string.dialog_tip_oob_basic_composing_message));

                tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_inline_playback_title),
                        R.id.oobe_inline_playback,
                        context.getString(R.string.dialog_tip_oobe_inline_playback_message));

            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_sharing_title),
                                R.id.oobe_share_premium,
                    context.getString(R.string.dialog_tip_oobe_sharing_message));
            break;
        }
        case 204:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_message_title));
                // No, Show Me and back-cancel each use a "hide what's new" listener. Only Show Me
                // goes on to dialog 205.
                builder.setNegativeButton(context.getString(R.string.btn_opt_in_no), new HideWhatsNewListener(this));
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me), new HideWhatsNewShowDialog205Listener(this, dqm, context));
                builder.setOnCancelListener(new HideWhatsNewOnCancelListener(this));
                dialog = builder.create();
            }
            break;
        case 205:
        {
            // The plan menu type is read again at each creation and kept in oobeState. The done
            // text is the learn-more label whatever the state.
            oobeState = VnoteUtils.getPlanMenuType();
            TipDialog tipDialog = new TipDialog(context);
            dialog = tipDialog;
            tipDialog.setTitle(" ");

            tipDialog.setDoneText(context.getString(R.string.dialog_tip_learn_more));
            if (VnoteUtils.hasContactWidget(context.getApplicationContext())) {
                tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_widget_title),
                            R.id.oobe_widget,
                    context.getString(R.string.dialog_tip_oobe_widget_message));
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                 tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_multiselect_title),
                        R.id.oobe_multiselect ,
                        context.getString(R.string.dialog_tip_oobe_multiselect_message));
            }

            tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_themes_title),
                        R.id.oobe_themes,
                        context.getString(R.string.dialog_tip_oobe_themes_message));

            // State 0 gives a plain premium tip. Any other state adds a button to that tip: state
            // 1 gets the premium button label, and other values get the subscribe label, with
            // UpgradeDialogClickListener.
            if (oobeState == OOBE_NONE) {
                tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                R.id.oobe_premium,
                        context.getString(R.string.dialog_tip_oob_basic_premium_message));
            } else {
                String btnText;
                if (oobeState == OOBE_FREE_TRIAL) {
                    btnText = context.getString(R.string.dialog_tip_oob_basic_premium_button_title);
                } else {
                    btnText = context.getString(R.string.dialog_button_subscribe_voicetotext);
                }
                tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                R.id.oobe_premium,
                        null,
                        context.getString(R.string.dialog_tip_oob_basic_premium_message),
                        btnText,
                        new UpgradeDialogClickListener(this, tipDialog, context),
                                null);
            }
            break;
        }
        case 206:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.dialog_tip_welcome_message));
                builder.setTitle(context.getString(R.string.dialog_tip_welcome_message_title));
                builder.setNegativeButton(context.getString(R.string.btn_opt_in_no), new HideWhatIsVoicemailListener(this));
                // Mirrors dialog 204. Show Me leads to dialog 207 and hides the "what is
                // voicemail" prompt.
                builder.setPositiveButton(context.getString(R.string.dialog_tip_show_me), new HideWhatIsVoicemailShowDialog207Listener(this, dqm, context));
                builder.setOnCancelListener(new HideWhatIsVoicemailOnCancelListener(this));
                dialog = builder.create();
            }
            break;
        case 207:
            {
                oobeState = VnoteUtils.getPlanMenuType();
                TipDialog tipDialog = new TipDialog(context);
                dialog = tipDialog;
                tipDialog.setTitle(" ");

                // The done text and a listener that opens dialog 208 are set only when the plan
                // menu type is not 0. In state 0 the TipDialog keeps its default done behaviour.
                if (oobeState != OOBE_NONE) {
                    tipDialog.setDoneText(context.getString(R.string.dialog_tip_learn_more));
                    tipDialog.setDoneListener(new DismissShowDialog208ViewListener(this, tipDialog, dqm, context));
                }

                if (VnoteUtils.hasContactWidget(context.getApplicationContext())) {
                    tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_widget_title),
                                R.id.oobe_widget,
                        context.getString(R.string.dialog_tip_oobe_widget_message));
                }
                tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oobe_themes_title),
                        R.id.oobe_themes,
                        context.getString(R.string.dialog_tip_oobe_themes_message));
                tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oob_basic_mailboxes_title),
                                R.id.oobe_mailboxes,
                    context.getString(R.string.dialog_tip_oob_basic_mailboxes_message));
                tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oob_basic_composing_title),
                            R.id.oobe_composing,
                    context.getString(R.string.dialog_tip_oob_basic_composing_message));
                tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oob_basic_sharing_title),
                            R.id.oobe_share_basic,
                    context.getString(R.string.dialog_tip_oob_basic_sharing_message));
                // In state 0 the plain premium tip is added only for free or premium builds. Other
                // states always get the premium tip with a button, labelled as in dialog 205 but
                // handled by PlanDialogClickListener.
                if (oobeState == OOBE_NONE) {
                    boolean isFreeVersion = (Config.isFreeVersion || Config.isPremiumBuild);
                    if (isFreeVersion) {
                        tipDialog.addTip(
                            context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                    R.id.oobe_premium,
                            context.getString(R.string.dialog_tip_oob_basic_premium_message));
                    }
                } else {
                    String btnText;
                    if (oobeState == OOBE_FREE_TRIAL) {
                        btnText = context.getString(R.string.dialog_tip_oob_basic_premium_button_title);
                    } else {
                        btnText = context.getString(R.string.dialog_button_subscribe_voicetotext);
                    }
                    tipDialog.addTip(
                        context.getString(R.string.dialog_tip_oob_basic_premium_title),
                                R.id.oobe_premium,
                        null,
                        context.getString(R.string.dialog_tip_oob_basic_premium_message),
                        btnText,
                        new PlanDialogClickListener(this, tipDialog, context),
                                null);
                }
            }
            break;
        case 208:
        {
            oobeState = VnoteUtils.getPlanMenuType();
            TipDialog tipDialog = new TipDialog(context);
            dialog = tipDialog;
            tipDialog.setTitle(" ");
            // The previous button becomes No and closes the dialog. For plan menu type 1 the done
            // text reads start-free-trial, and for 2 it reads subscribe. Any other type keeps the
            // TipDialog default. The done listener is set in every state.
            tipDialog.setPrevText(context.getString(R.string.btn_opt_in_no));
            tipDialog.setPrevListener(new DismissDialogViewListener(this, tipDialog));
            if (oobeState == OOBE_FREE_TRIAL) {
                tipDialog.setDoneText(context.getString(R.string.dialog_tip_premium_features_start_free_trial));
            } else if (oobeState == OOBE_UPGRADE_PAID) {
                tipDialog.setDoneText(context.getString(R.string.dialog_tip_premium_features_subscribe));
            }
            tipDialog.setDoneListener(new PlanDialogControllerListener(this, tipDialog, dqm, context));
            tipDialog.addTip(context.getString(R.string.dialog_tip_premium_features_title),
                                    2131427471,
                            context.getString(R.string.dialog_tip_premium_features_message));
            break;
        }
        case 209:
        {
            String message = "";
            // Counts vnotes in directory 6 through VnoteUtils.
            int trashCount =
                    VnoteUtils.countVnotesInDir(VnoteManager.getInstance().getAppContext(), 6);

            // A non-empty count gives the empty-trash wording, and zero gives the permanent-delete
            // wording. Both plurals are asked for with a quantity of 1. The dialog gets no
            // buttons.
            if (trashCount > 0) {
                message = VnoteManager.getQuantityString(context,
                        R.plurals.dialog_delete_permanently_empty_trash_message, 1);
            } else {
                    message = VnoteManager.getQuantityString(context,
                            R.plurals.dialog_delete_permanantly_message, 1);
            }

            dialog = new AlertDialog.Builder(context).setTitle(R.string.title_permanent_delete)
                        .setMessage(message).create();
            break;
        }

        case 210:
            dialog = new AlertDialog.Builder(context).setTitle(
                    R.string.dialog_title_saved_move_failed).setMessage(
                    R.string.dialog_message_inbox_saved_move_failure).setPositiveButton(
                    R.string.dialog_button_ok, null).create();
            break;

        /*
         * Notify the user about a subscription error which was received from the server.
         */
        case 211:
        {
            VnoteManager.getInstance();
            String psiErrType = VnoteManager.getVttSubResponseCode();
            VnoteManager.getInstance();
            String psiErrCode = VnoteManager.getVttSubPsiErrorCode();

            // No dialog is built when the response code is empty.
            if (TextUtils.isEmpty(psiErrType))
            {
                dialog = null;
                break;
            }

            int psiErrTypeInt = -1;
            if (!TextUtils.isEmpty(psiErrType)) {
                    // The response code must be an integer string. Integer.parseInt throws
                    // NumberFormatException for any other text.
                    psiErrTypeInt = Integer.parseInt(psiErrType);
                }

            VnoteManager.getInstance();
            // VnoteManager turns the numeric type and the error code string into the text shown.
            String errMsg = VnoteManager.getVttErrorMessage(psiErrTypeInt, psiErrCode);
            dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_vtt_error)
                    .setMessage(errMsg)
                    .setPositiveButton(R.string.dialog_button_ok, null)
                    .create();
            break;
        }

        case 212:
            dialog = createFeedbackDialog(context);
            break;

        case 213:
            dialog = createMrcDialog(context, dqm);
            break;

        case 214:
        {
            // The ad-trial tips end with the all-done label. The premium tip's learn-more button
            // closes the tips and opens dialog 208 through DismissShowDialog208Listener.
            TipDialog tipDialog = new TipDialog(context);
            dialog = tipDialog;
            tipDialog.setTitle(" ");
            tipDialog.setDoneText(context.getString(R.string.dialog_tip_all_done));
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_inline_playback_title),
                    R.drawable.oobe_inline_playback,
                    context.getString(R.string.dialog_tip_oobe_inline_playback_ad_trial_message));
            // The auto-forward tip's button goes to OpenAutoForwardListener, which gets the
            // activity and the queue manager.
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_oobe_autoforward_title),
                    0,
                    null,
                    context.getString(R.string.dialog_tip_oobe_autoforward_ad_trial_message_top),
                    context.getString(R.string.dialog_tip_oobe_autoforward_button_title),
                    new OpenAutoForwardListener(this, context, dqm),
                    context.getString(R.string.dialog_tip_oobe_autoforward_ad_trial_message_bottom));
            tipDialog.addTip(
                    context.getString(R.string.dialog_tip_premium_features_title_adtrial_subscribe),
                    R.drawable.oobe_premium,
                    context.getString(R.string.dialog_tip_premium_features_message_adtrial_subscribe_top),
                    null,
                    context.getString(R.string.dialog_button_ad_trial_learn_more_premium),
                    new DismissShowDialog208Listener(this, tipDialog, dqm, context),
                    context.getString(R.string.dialog_tip_oobe_autoforward_ad_trial_message_bottom));
            break;
        }

        case 216:
        {
            Spanned options = buildPlanOptionsText(context);

            // A null result from buildPlanOptionsText means no visible plans, so nothing is shown.
            if (options == null) {
                Logger.logInfo(6, "no paid plans, don't display dialog ");
                dialog = null;
            } else {
                VnoteManager.getCachedVttSubscription();
                // The plan count is passed to the view-details listener.
                int countPlans =
                        DeviceCapabilities.getVisiblePlanCount();

                dialog = new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.dialog_title_voicemail_update_plan_options)).
                        setMessage(options).setNegativeButton(R.string.dialog_update_button_ok,
                        new RemoveDialogListener(this, dqm, id, context)).setPositiveButton(
                        R.string.dialog_button_view_details,
                        new PaidPlanNotifyClickListener(this, dqm, context, countPlans)).create();
            }
            break;
        }
        case 217:
            {

                // The selected index gives the localized plan name, and it is also passed as the
                // plan type to getPlanNameForType.
                int selectedIndex =
                        VnoteManager.getCachedVttSubscription().getSelectedIndex();

                VnoteManager.getCachedVttSubscription();
                String planName = DeviceCapabilities.getLocalizedPlanName(selectedIndex);
                VnoteManager.getInstance();
                String options = VnoteManager.getPlanNameForType(selectedIndex);

                Logger.logInfo(6, "Subscribing  value plans or MRC " + planName);

                // The body is the HTML from buildPlanMessage, so it also names an active plan when
                // one is running. Subscribe goes to TrialStartListener.
                dialog = new AlertDialog.Builder(context).setTitle(
                    String.format(context.getString(R.string.dialog_title_plan_options), planName)).
                    setMessage(Html.fromHtml(buildPlanMessage(context, planName, options))).
                    setPositiveButton(R.string.dialog_button_subscribe,
                            new TrialStartListener(this, dqm, context)).
                        setNegativeButton(context.getString(R.string.dialog_button_cancel),
                                new DialogDismissListener(this, context)).
                            setOnCancelListener( new RemoveDialogCancelListener2(this, context)).create();
                dialog.setOnKeyListener(new TrialDialogKeyListener(this, context));

                break;
            }
        case 219:
            {
                String value_plan = context.getString(
                        R.string.dialog_choice_title_unsubscribe_free_trial);
                String subscribe = context.getString(R.string.dialog_title_subscribe);
                String unsubscribe = context.getString(R.string.dialog_button_unsubscribe);
                // Unlike dialogs 100 and 110, this one lists all plans and may add a row for the
                // current plan.
                ChoiceAdapter choiceAdapter = buildPlanChoices(context);

                dialog = new AlertDialog.Builder(context).setTitle(
                        context.getString(R.string.preference_dialog_title_manage_subscriptions)).
                        setSingleChoiceItems(choiceAdapter, 0, new UpdateButtonTextListener(this, value_plan,
                                unsubscribe, subscribe)).
                            setPositiveButton(
                            context.getString(R.string.dialog_title_subscribe),
                          new SubscribeChoiceClickListener(this, value_plan, dqm,
                            context)).setNegativeButton(
                        context.getString(R.string.dialog_button_cancel),
                        new RemoveDialog219ClickListener(this, context)).setOnCancelListener(
                        new RemoveDialog219CancelListener(this, context)).create();

                break;
            }
        case 220:
            {
                // Shows the middle panel with two checkbox labels. Personalize goes to
                // CallContactClickListener. Close and back-cancel each have their own listener.
                CustomAlertDialog personalizeDialog = new CustomAlertDialog(context);
                dialog = personalizeDialog;
                personalizeDialog.setTitle(R.string.dialog_title_personalize);
                personalizeDialog.setMessage(context.getString(R.string.dialog_message_personalize));
                personalizeDialog.showMiddlePanel();
                personalizeDialog.setCheckboxText(context.getString(R.string.doNotShow1));
                personalizeDialog.setSecondCheckboxText(context.getString(R.string.doNotShow2));
                personalizeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        context.getText(R.string.dialog_button_personalize),
                        new CallContactClickListener(this, context));
                personalizeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        context.getText(R.string.dialog_button_close),
                        new PersonalizeConfirmListener(this));
                personalizeDialog.setOnCancelListener(new PersonalizeCancelListener(this));
                break;
            }
        case 250:
        case 251:
            {
                int subState = VnoteManager.getCachedVttSubscription().getState();
                String title;
                String msg;
                boolean hasSubscription;

                // States 11 and 4 choose the activation-pending text and hide the subscribe
                // button. Any other state chooses between the inbox text for 250 and the settings
                // text for 251.
                if (subState != 11 && subState != 4) {
                    if (id == 250) {
                        title = context.getString(R.string.dialog_ad_related_incentive_inbox_title);
                        msg = context.getString(R.string.dialog_ad_related_incentive_inbox_msg);
                        hasSubscription = false;
                    } else {
                        title = context.getString(R.string.dialog_ad_related_incentive_settings_title);
                        msg = context.getString(R.string.dialog_ad_related_incentive_settings_msg);
                        hasSubscription = false;
                    }
                } else {
                    title = context.getString(R.string.dialog_ad_related_activation_pending_title);
                    msg = context.getString(R.string.dialog_ad_related_activation_pending_msg);
                    hasSubscription = true;
                }

                VnoteManager.getCachedVttSubscription();
                int planCount =
                        DeviceCapabilities.getVisiblePlans().size();

                final LayoutInflater factory = context.getLayoutInflater();
                final View view = factory.inflate(R.layout.autoforward_disabled_dialog, null);
                Button button = (Button) view.findViewById(R.id.btn_autoforward_disabled_subscribe);

                // The subscribe button is enabled only when it is visible and at least one plan
                // exists. For example, state 2 with 0 plans shows the button but disables it.
                boolean subsFlag = false;
                if (hasSubscription) {
                    button.setVisibility(View.GONE);
                } else {
                    button.setVisibility(View.VISIBLE);
                    if (planCount > 0) {
                        subsFlag = true;
                    }
                }

                button.setEnabled(subsFlag);

                // The click listener gets the plan count and the id, so it can tell 250 from 251.
                button.setOnClickListener(new ShowPlanDialogListener(this, dqm, id, planCount,
                        context));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(view);
                builder.setTitle(title);
                builder.setMessage(msg);
                // Without a subscription, an opt-in button is added and the negative button reads
                // Cancel. In the pending case there is only an OK button. Either way the negative
                // button removes the dialog by id.
                if (!hasSubscription) {
                    builder.setPositiveButton(context.getString(R.string.opt_in),
                            new IgnoreViewClickListener(this));
                }
                String negText = (hasSubscription) ?
                        context.getString(R.string.dialog_button_ok) :
                            context.getString(R.string.dialog_button_cancel);

                builder.setNegativeButton(negText,
                        new RemoveDialogListener(this, dqm, id, context));
                dialog = builder.create();
                break;
            }

        case 252:
        {
            VnoteManager vmgr = VnoteManager.getInstance();
            String url = vmgr.getVttAltBillingUrl();
            // A blank billing URL means no dialog.
            if (StringUtil.isBlank(url)) {
                dialog = null;
                break;
            }
            // The URL is passed through VnoteUtils.appendSource before the pay listener gets it.
            String fixedUrl = VnoteUtils.appendSource(context, url);
            dialog = new AlertDialog.Builder(context).setTitle(R.string.dialog_title_alt_vtt_billing_method)
                    .setMessage(R.string.dialog_message_alt_vtt_billing_method)
                    .setPositiveButton(R.string.dialog_button_pay_with_cc,
                            new DismissAndOpenListener(this, dqm, id, context, fixedUrl))
                    .setNegativeButton(R.string.dialog_button_cancel,
                            new DialogDismissClickListener(this, dqm, id, context)).create();
            break;
        }
        case 253:
            verifyDialog = createProgressDialog(context, id);
            // The 60-second timeout starts when the dialog is shown, not when it is built. Key
            // presses go to DismissDialog253KeyListener.
            verifyDialog.setOnShowListener(new StartTimeoutOnShowListener(this));
            verifyDialog.setOnKeyListener(new DismissDialog253KeyListener(this, dqm, context));

            dialog = verifyDialog;
            break;

        default:
            // The same "no paid plans" text is logged for any id without a case. Null is returned.
            Logger.logInfo(6, "no paid plans, don't display dialog ");
            dialog = null;
            break;
        }

        return dialog;
    }

    /**
     * <pre>
     * Adjust the dialog eachtime the dialog is to be shown
     * <p>
     * The alert dialogs will be prepared here.
     * <p>
     * <p>
     * @param dialogId the dialog id.
     * @param dialog the dialog being prepared
     */
    public final void prepareDialog(Activity activity, int dialogId, Dialog dialog) {

        // Runs before each show of a stored dialog, so text that depends on state can change
        // between shows. Every case listed here was built as an AlertDialog or a subclass of it,
        // so the casts hold. Other ids are left as they were built.
        switch (dialogId) {

        case 100:
            {
                AlertDialog subDialog = (AlertDialog) dialog;
                subDialog.setTitle(activity.getString(R.string.preference_dialog_title_manage_subscriptions));
                // Row 0 is checked again, so each show starts on the first visible plan.
                subDialog.getListView().setItemChecked(0, true);
            }
            break;

        case 116:
            {
                int pendingSubscriptionState = VnoteManager.getCachedVttSubscription().getState();
                AlertDialog subDialog = (AlertDialog) dialog;
                subDialog.setTitle(activity.getString(R.string.dialog_title_please_wait));
                // The message is rebuilt from the current subscription state, because the stored
                // dialog keeps the text it had when first shown.
                subDialog.setMessage(VnoteUtils.getProgressMessage(activity,
                                                                 pendingSubscriptionState));
            }
            break;

        case 126:
            {
                AlertDialog sdcardDialog = (AlertDialog) dialog;
                sdcardDialog.setTitle(activity.getString(R.string.dialog_title_error_sdcard));
                // VnoteUtils returns a string resource id, which is looked up here.
                sdcardDialog.setMessage(activity.getString(VnoteUtils.getSdCardErrorMessage()));
            }
            break;
        case 129:
            {
                AlertDialog duplicateDialog = (AlertDialog) dialog;
                duplicateDialog.setTitle(R.string.dialog_title_duplicate_message);
                duplicateDialog.setMessage(activity.getString(R.string.dialog_message_duplicate_error));
                duplicateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.dialog_button_ok);
            }
            break;
        case 153:
        {
            AlertDialog mAlertDlg = (AlertDialog)dialog;
            // OK starts disabled on every show. AlertTextWatcher is given the dialog, so it can
            // change that as text is typed.
            mAlertDlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            // emailEdit is null only if dialog 153 was never created. In that case only the button
            // is disabled.
            if (this.emailEdit != null) {
                this.emailEdit.addTextChangedListener(new AlertTextWatcher(this, mAlertDlg));
                Editable text = this.emailEdit.getText();
                if (text != null) {
                    // Moves the cursor to the end of any text already in the field.
                    this.emailEdit.setSelection(text.length());
                }
            }
        }
        break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean accept(int eventCode, long errorCode, long statusCode, Object extra) {

        // Only event 128 is handled. The method returns false for every event. The verify dialog
        // is closed first, whatever the state.
        switch (eventCode) {
        case 128:
        {
            dismissVerifyDialog();
            int subStatus = VnoteManager.getCachedVttSubscription().getState();

            // The timeouts are cancelled and the progress dialog closed only in states 6, 7, 9 and
            // 10. Any other state leaves both running.
            if (subStatus == 6
                    || subStatus == 9
                    || subStatus == 10
                    || subStatus == 7) {

                cancelTimeouts();
                dismissWaitDialog();

                VnoteManager vnoteManager = VnoteManager.getInstance();
                // The flag is cleared only when dialog 105 is actually shown, which needs
                // CM_VnoteSettingsForm to be the current activity. With another activity in front,
                // the flag stays set for a later event.
                if (vnoteManager.shouldShowUnsubEndOfMonth()) {
                    vnoteManager = VnoteManager.getInstance();
                    Activity activity = vnoteManager.getCurrentActivity();

                    if (activity != null) {
                        if (activity instanceof CM_VnoteSettingsForm) {
                            vnoteManager = VnoteManager.getInstance();
                            vnoteManager.clearUnsubEndOfMonth();
                            activity.showDialog(105);
                        }
                    }
                }
            }

            break;
        }
        default:
            break;
        }

        return false;
    }

    /**
     * Removes the pending what-1 and what-2 messages, so no timeout fires after a final state. A
     * null handler makes this a no-op.
     */
    public final void cancelTimeouts() {
        if (timeoutHandler != null) {
            if (timeoutHandler.hasMessages(1)) {
                timeoutHandler.removeMessages(1);
            }
            if (timeoutHandler.hasMessages(2)) {
                timeoutHandler.removeMessages(2);
            }
        }
    }

}
