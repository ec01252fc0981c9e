/*
 * Settings screen that loads one of two preference layouts and keeps each row's title, summary,
 * enabled flag and presence in step with the subscription state, the display-ads setting, data
 * consent and privacy requests. onCreate picks the layout from the transcription and subscription
 * config flags, caches the rows in fields and registers listeners, and onResume recomputes every
 * row from the current capability state. Change events arrive through accept, onStateChanged and
 * the result callbacks, and each one funnels into the same update methods. Upgrade and activity
 * results go to the shared handler as messages 0, 1 and 2, while delayed messages 3, 5 and 6 drive
 * expiry refreshes, the privacy timeout and opening a privacy URL. cancelPendingWork clears those
 * messages on pause and destroy, and onCreateDialog builds the numbered dialogs, handing any id it
 * does not know to VnoteDialogManager.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanrerex.app.customui.CM_AutoforwardPreference;
import com.lanrerex.app.customui.CM_PreferenceGroup;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_PreferenceForm;
import com.lanrerex.integration.app.VnotesService;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.upgrade.ActivityResultHandler;
import com.lanrerex.integration.upgrade.ResultListener;
import com.lanrerex.integration.upgrade.UpgradeInfo;
import com.lanrerex.integration.upgrade.UpgradeManager;
import com.lanrerex.integration.upgrade.UpgradeResultListener;
import com.lanrerex.util.FeatureFlags;
import com.lanrerex.util.StringUtil;
import com.lanrerex.vtt.VttStatusResponse;
import com.lanrerex.vtt.VttPlan;
import com.dallenia.analytics.AnalyticsManager;

import java.util.Vector;

/**
 * The form itself is the listener for preference rows, dialog keys, upgrade checks, string results
 * and message events, so most callbacks below land on this one object and reach the same update
 * methods.
 */
public final class CM_VnoteSettingsForm
  extends CM_PreferenceForm
  implements DialogInterface.OnKeyListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, FromNameDialogListener, ProgressUpdateListener, OnStringResultListener, ResultListener, UpgradeResultListener, ActivityResultHandler, MessageFilter
{
  private PreferenceScreen dataConsentPref;
  private PreferenceScreen socialAccountsPref;
  private PreferenceScreen viewTipsPref;
  private ListPreference inboxDeletePref;
  private PreferenceScreen transcriptionLanguagePref;
  private PreferenceScreen adOptinPref;
  private CheckBoxPreference speakerphonePref;
  CheckBoxPreference displayAdsPref;
  /**
   * Theme index read in onCreate; onResume compares the stored preference against it to detect a
   * theme change.
   */
  private int themeIndex;
  ProgressDialog privacyLoadingDialog;
  /**
   * Cached subscription state number that drives updateSubscriptionPreference,
   * handleSubscriptionClick and the data-consent row; onCreate starts it at 1, and it is replaced
   * whenever the capabilities report a state.
   */
  private int subscriptionState;
  private PreferenceScreen upgradePref;
  private PreferenceScreen changeGreetingPref;
  private PreferenceScreen fromNamePref;
  private PreferenceScreen sharedLinesPref;
  private PreferenceScreen aboutPref;
  private CM_AutoforwardPreference autoforwardPref;
  private AlertDialog mandatoryUpgradeDialog;
  ProgressDialog downloadDialog;
  ProgressDialog checkingDialog;
  ProgressDialog cancelingDialog;
  private PreferenceScreen helpPref;
  private PreferenceScreen sendFeedbackPref;
  private PreferenceScreen greetingNamePref;
  private PreferenceScreen greetingUnavailablePref;
  private CM_PreferenceGroup subscriptionPref;
  /**
   * Both session fields are filled from AnalyticsManager.getSessionId() in onResume, and only when
   * feature flag 1 is on.
   */
  protected Long sessionStartTime = new Long(0L);
  protected Long sessionTime = new Long(0L);
  /**
   * Upgrade flags are package-visible so static helpers such as resetUpgradeChecking and other
   * classes in the package can change them.
   */
  boolean upgradeAvailable = false;
  boolean upgradeDownloading = false;
  boolean upgradeChecking = false;
  /**
   * True while the ad opt-in row is detached from the screen, so it is removed at most once and
   * re-added only after a removal.
   */
  private boolean adOptinRemoved = false;
  private boolean displayAdsRemoved = false;
  // 1 = idle, 2 = waiting for a privacy response, 3 = privacy loading dismissed
  private int privacyFlowState = 1;
  /**
   * Every delayed or cross-thread step goes through this handler as numbered messages: 0 upgrade
   * result, 1 activity result, 2 upgrade result code, 3 expiry refresh, 4 theme restart, 5 privacy
   * timeout and 6 privacy URL.
   */
  private volatile Handler handler = new SettingsHandler(this);
  /**
   * Chooses between the two preference layouts and the sets of rows that onCreate wires up.
   */
  private boolean vttMode = false;
  /**
   * Helper fetched at the end of onCreate; onBackPressed and request 16 in onActivityResult call
   * it, so it must not be null by then.
   */
  private ToastHelper adOptinHandler = null;
  
  /**
   * Enables autoforward and picks its summary. Trial or value states always enable it with the
   * standard summary. In other states, with verboseMode on, it follows the display-ads setting;
   * with verboseMode off it stays disabled.
   */
  final void updateAutoforwardState()
  {
    int summary = R.string.preference_carboncopy_text_summary;
    if (this.autoforwardPref != null)
    {
      boolean active = DeviceCapabilities.isTrialOrValueState();
      if (!active)
      {
        if (BuildFlags.verboseMode)
        {
          VnoteManager.getInstance();
          active = VnoteManager.isDisplayAdsEnabled(VnoteManager.getAppContext());
          // Example: verboseMode on, not in a trial or value state, and ads turned off gives
          // active false, so the row is disabled and the summary asks the user to enable ads.
          this.autoforwardPref.setSummary(!active ? R.string.preference_summary_autoforward_enable_ads : summary);
        }
        else
        {
          this.autoforwardPref.setSummary(R.string.preference_carboncopy_text_summary);
        }
        this.autoforwardPref.setAutoforwardEnabled(active);
      }
      else
      {
        this.autoforwardPref.setAutoforwardEnabled(active);
        this.autoforwardPref.setSummary(R.string.preference_carboncopy_text_summary);
      }
    }
    // The language row is enabled only when at least one transcription language exists; with none,
    // its enabled flag is left as it was.
    if (this.transcriptionLanguagePref != null)
    {
      boolean active = DeviceCapabilities.isTrialOrValueState();
      VnoteManager.getCapabilities();
      if (DeviceCapabilities.getLanguageCount() > 0) {
        this.transcriptionLanguagePref.setEnabled(active);
      }
    }
  }
  
  /**
   * Does nothing unless subscriptions are configured. It stores the new state, rebuilds the
   * subscription row and re-arms the expiry timer before it decides whether social accounts are
   * enabled.
   */
  private void handleSubscriptionStateChanged(int state)
  {
    boolean enabled = false;
    if (Config.subscriptionEnabled)
    {
      Logger.logDebug(6, "onSubscriptionStateChanged " + state);
      this.subscriptionState = state;
      updateSubscriptionPreference();
      scheduleExpirationCheck();
      // States 1, 2 and 7 enable social accounts only when at least one plan exists; every other
      // state enables them.
      switch (this.subscriptionState)
      {
      case 1: 
      case 2: 
      case 7: 
        if (!hasAvailablePlans()) {
          break;
        }
        // falls through when plans are available
      default: 
        enabled = true;
        break;
      }
      // The data-consent and autoforward rows depend on the state stored above, so they are
      // refreshed after it.
      this.socialAccountsPref.setEnabled(enabled);
      updateDataConsentPreference();
      updateAutoforwardState();
    }
  }
  
  void updateDataConsentSummary(boolean agreed)
  {
    // Only the chosen wording differs; a null row is skipped, so callers need not check for it.
    String summary = agreed ? getString(R.string.preference_summary_data_consent_agree)
        : getString(R.string.preference_summary_data_consent_disagree);
    if (this.dataConsentPref != null) {
      this.dataConsentPref.setSummary(summary);
    }
  }
  
  /**
   * Exactly one plan gives a summary that names it, with reinstate choosing the reinstate
   * template. Zero plans, several plans or a null list fall back to the generic manage summary;
   * for example two plans give the generic text.
   */
  private String getActivateSummary(boolean reinstate)
  {
    VnoteManager.getCapabilities();
    Vector plans = DeviceCapabilities.getPlans();
    String summary;
    if (plans != null && plans.size() == 1)
    {
      String planName = ((VttPlan)plans.get(0)).planName;
      summary = reinstate ? String.format(getString(R.string.preference_reinstate_monthly_subscription_summary), planName)
          : String.format(getString(R.string.preference_activate_text_dynamic_summary), planName);
    }
    else
    {
      summary = getString(R.string.preference_manage_voicemail_to_text_summary);
    }
    return summary;
  }
  
  private void updateDataConsentPreference()
  {
    // The consent row is shown only in states 6 and 9 and removed in any other state. If onCreate
    // nulled the field because the consent mode was not 2, both branches skip the row.
    if (this.subscriptionState != 6 && this.subscriptionState != 9)
    {
      if (this.dataConsentPref != null) {
        getPreferenceScreen().removePreference(this.dataConsentPref);
      }
    }
    else
    {
      if (this.dataConsentPref != null)
      {
        getPreferenceScreen().addPreference(this.dataConsentPref);
        this.dataConsentPref.setOnPreferenceClickListener(this);
        this.dataConsentPref.setOnPreferenceChangeListener(this);
      }
      // The summary is refreshed even when the row field is null, because updateDataConsentSummary
      // checks for null itself.
      updateDataConsentSummary(VnoteManager.getInstance().isDataConsentGiven());
    }
  }
  
  private void updateInboxDeleteSummary(String value)
  {
    // The description array is matched to the entry values by position. An unknown value (index
    // -1) or an index past the array's end falls back to the first description. Example: value "2"
    // at index 2 shows descriptions[2]. inboxDeletePref must be non-null.
    int index = this.inboxDeletePref.findIndexOfValue(value);
    String[] descriptions = getResources()
        .getStringArray(R.array.preference_inbox_delete_message_entries_description);
    String summary = index >= 0 && index < descriptions.length ? descriptions[index]
        : descriptions[0];
    this.inboxDeletePref.setSummary(summary);
  }
  
  private void updateAdOptinPreference()
  {
    if (this.adOptinPref != null)
    {
      // With verboseMode on, the row is kept only in states 2 and 7; with it off, the row is
      // always removed.
      if (BuildFlags.verboseMode)
      {
        int status = VnoteManager.getCapabilities().getState();
        if (status != 2 && status != 7)
        {
          removeAdOptinPreference();
        }
        else
        {
          // A row removed earlier is re-added before the flag is reset, so a row that is still
          // attached is not added twice.
          if (this.adOptinRemoved) {
            getPreferenceScreen().addPreference(this.adOptinPref);
          }
          this.adOptinRemoved = !this.adOptinPref.isSelectable();
        }
      }
      else
      {
        removeAdOptinPreference();
      }
    }
  }
  
  /**
   * Restarts the form with the intent that launched it. Calling overridePendingTransition(0, 0)
   * both after finish and around the new start suppresses the exit and enter animations.
   */
  static void restartActivity(CM_VnoteSettingsForm form)
  {
    Intent intent = form.getIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    form.overridePendingTransition(0, 0);
    form.finish();
    form.overridePendingTransition(0, 0);
    form.startActivity(intent);
  }
  
  static void applyDisplayAds(CM_VnoteSettingsForm form, boolean enabled)
  {
    if (form.displayAdsPref != null)
    {
      // The stored setting is written before updateAutoforwardState, which reads it in
      // verboseMode, so autoforward reflects the new value.
      VnoteManager.setDisplayAds((Context)form, enabled);
      form.updateAutoforwardState();
      form.displayAdsPref.setChecked(enabled);
      // Sends a privacy request tagged display_ad_on or display_ad_off, which moves
      // privacyFlowState to 2.
      form.requestPrivacyConfig(enabled ? "display_ad_on" : "display_ad_off");
    }
  }
  
  /**
   * Ends a privacy check that the user confirmed, cancelled or gave up on: the loading is
   * dismissed, the form is idle again, and display ads stay at the given value.
   */
  static void stopPrivacyCheck(CM_VnoteSettingsForm form, boolean displayAds)
  {
    form.dismissPrivacyLoading();
    // dismissPrivacyLoading has just set the state to 3, so this line must come after it to leave
    // the form idle (1).
    form.privacyFlowState = 1;
    if (form.displayAdsPref != null)
    {
      VnoteManager.setDisplayAds((Context)form, displayAds);
      form.displayAdsPref.setChecked(displayAds);
    }
  }
  
  private void setTranscriptionLanguageSummary(String summary)
  {
    this.transcriptionLanguagePref.setSummary(summary);
  }
  
  private void updateDisplayAdsPreference()
  {
    if (this.displayAdsPref != null)
    {
      // Same state rule as the ad opt-in row (verboseMode plus state 2 or 7); the checkbox is also
      // resynced with the stored display-ads value each time the row is kept.
      if (BuildFlags.verboseMode)
      {
        int status = VnoteManager.getCapabilities().getState();
        if (status != 2 && status != 7)
        {
          removeDisplayAdsPreference();
        }
        else
        {
          if (this.displayAdsRemoved) {
            getPreferenceScreen().addPreference(this.displayAdsPref);
          }
          this.displayAdsPref.setChecked(VnoteManager.isDisplayAdsEnabled(this));
          this.displayAdsRemoved = !this.displayAdsPref.isSelectable();
        }
      }
      else
      {
        removeDisplayAdsPreference();
      }
    }
  }
  
  private void requestPrivacyConfig(String action)
  {
    // The waiting state is set before the request goes out, so the event 146 branch of accept can
    // tell whether a request from this form was outstanding.
    this.privacyFlowState = 2;
    VnoteManager.sendPrivacyOptIn(action, "voicemail://settings");
  }
  
  private void updateFromNameSummary()
  {
    if (this.fromNamePref != null)
    {
      // A null stored name shows the generic prompt; otherwise the name is formatted into the
      // second template.
      String fromName = VnoteManager.getFromName(getApplicationContext());
      String summary = fromName == null ? getString(R.string.preference_summary_from_name)
          : String.format(getString(R.string.preference_summary_from_name_2), fromName);
      this.fromNamePref.setSummary(summary);
    }
  }
  
  /**
   * Drops the form's reference to the checking dialog and returns null, so a caller can clear and
   * assign in one expression.
   */
  static ProgressDialog clearCheckingDialog(CM_VnoteSettingsForm form)
  {
    form.checkingDialog = null;
    return null;
  }
  
  /**
   * Posts message 3 to refresh the subscription row as the plan's expiry nears. It uses seconds
   * from Clock and converts delays to milliseconds. With no current plan the expiry is -1 and any
   * pending message 3 is removed.
   */
  final void scheduleExpirationCheck()
  {
    SubscriptionState current = DeviceCapabilities.getSubscription();
    long expiration;
    if (current != null && current.currentPlan != null) {
      expiration = current.expiryTime;
    } else {
      expiration = -1L;
    }
    if (expiration == -1L)
    {
      this.handler.removeMessages(3);
    }
    else
    {
      long remaining = expiration - Clock.nowSeconds();
      if (remaining <= 60L)
      {
        // refresh every second during the last minute
        if (remaining > 0L) {
          // The delay works out to exactly one second: expiration minus now is remaining, so
          // (remaining - (remaining - 1)) * 1000 = 1000 ms. At zero or fewer seconds left, nothing
          // is posted.
          this.handler.sendEmptyMessageDelayed(3, (expiration - (remaining - 1L) - Clock.nowSeconds()) * 1000L);
        }
      }
      else if (remaining < 3600L)
      {
        // refresh on each minute boundary during the last hour
        long minutes = remaining / 60L;
        // Aims at the next whole minute before expiry, using at least 2 minutes so the target is
        // never expiry itself. Example: 1000 s left gives minutes 16, next is expiry minus 900 s,
        // and the delay is 100 s. With 100 s left, minutes 1 becomes 2, the target is expiry minus
        // 60 s, and the delay is 40 s, which hands over to the per-second branch.
        long next = expiration - ((minutes < 2L ? 2L : minutes) - 1L) * 60L;
        this.handler.sendEmptyMessageDelayed(3, (next - Clock.nowSeconds()) * 1000L);
      }
      else
      {
        // More than an hour left: wake when 59 minutes (3540 s) remain. Example: 7200 s left gives
        // a delay of 3660 s.
        this.handler.sendEmptyMessageDelayed(3, (expiration - 3540L - Clock.nowSeconds()) * 1000L);
      }
    }
  }
  
  /**
   * Builds the subscription row's title, summary and enabled flag from the cached
   * subscriptionState, using plan and expiry data from DeviceCapabilities. The three values are
   * applied together at the end, and enabled starts true, so a case that never clears it leaves
   * the row clickable.
   */
  final void updateSubscriptionPreference()
  {
    if (this.subscriptionPref != null)
    {
      int state = this.subscriptionState;
      boolean enabled = true;
      long now = Clock.nowSeconds();
      long expiration = -1L;
      SubscriptionState current = DeviceCapabilities.getSubscription();
      DeviceCapabilities capabilities = VnoteManager.getCapabilities();
      boolean isExpired = false;
      boolean reinstate = false;
      boolean inValuePlans = false;
      String planName = null;
      boolean hasFreeTrial;
      boolean inFreeTrial;
      // Without capabilities, both trial flags are false and inValuePlans keeps its false default.
      if (capabilities != null)
      {
        inFreeTrial = DeviceCapabilities.isFreeTrial();
        hasFreeTrial = DeviceCapabilities.hasTrialPlan();
        inValuePlans = DeviceCapabilities.isValuePlan();
      }
      else
      {
        inFreeTrial = false;
        hasFreeTrial = false;
      }
      if (current != null && current.currentPlan != null)
      {
        expiration = current.expiryTime;
        planName = current.currentPlan.planName;
        // Expired means strictly after the expiry second; at now == expiration the plan still
        // counts as running.
        isExpired = now - expiration > 0L;
      }
      Logger.logDebug(6,
          new StringBuilder("VttPlan: inValuePlans = ").append(inValuePlans).append(" inFreeTrial = ").append(inFreeTrial)
          .append(" hasFreeTrial = ").append(hasFreeTrial).append(" expiration = ").append(expiration).append(" isExpired = ")
          .append(isExpired).toString());
      String title;
      String summary;
      switch (state)
      {
      // State 1 is a fixed summary with the row disabled.
      case 1: 
        title = getString(R.string.preference_title_voicemail_to_text);
        summary = getString(R.string.preference_activate_never_state_text_summary);
        enabled = false;
        break;
      // State 10 shares the 2 and 7 path but sets reinstate, which picks the reinstate wording in
      // getActivateSummary and adds the countdown below.
      case 10: 
        reinstate = true;
        // falls through
      case 2: 
      case 7: 
        // Both branches disable the row when no plans are available; they differ only in summary,
        // since a trial plan gets the try-it text.
        if (hasFreeTrial)
        {
          title = getString(R.string.preference_title_voicemail_to_text);
          summary = getString(R.string.preference_try_vtt_text_summary);
          if (!hasAvailablePlans()) {
            enabled = false;
          }
        }
        else
        {
          title = getString(R.string.preference_title_voicemail_to_text);
          summary = getActivateSummary(reinstate);
          if (!hasAvailablePlans()) {
            enabled = false;
          }
        }
        if (reinstate) {
          if (!isExpired)
          {
            String timeLeft = VnoteUtils.getTimeAgo(this, Clock.nowSeconds(), current.expiryTime);
            summary = summary + "\n("
                + String.format(getString(R.string.preference_subscription_countdown), timeLeft, planName) + ")";
          }
          else
          {
            // Once expired, the reinstate countdown is dropped and the plain activate summary
            // (reinstate false) is shown instead.
            summary = getActivateSummary(false);
          }
        }
        break;
      // State 3 is a fixed pending summary with the row disabled.
      case 3: 
        title = getString(R.string.preference_title_voicemail_to_text);
        summary = getString(R.string.preference_activate_trial_pending_text_summary);
        enabled = false;
        break;
      // The pending plan name is looked up from the capabilities' selected index, so it names the
      // plan being switched to, not the current one.
      case 4: 
      {
        title = getString(R.string.preference_title_voicemail_to_text);
        int pendingPlanId = VnoteManager.getCapabilities().getSelectedIndex();
        VnoteManager.getCapabilities();
        String pendingPlanName = DeviceCapabilities.getLocalizedPlanName(pendingPlanId);
        summary = String.format(getString(R.string.preference_activate_pending_text_summary), pendingPlanName);
        enabled = false;
        break;
      }
      // States 5 and 12 name the current plan, falling back to the single active plan name when
      // there is none.
      case 5: 
      case 12: 
      {
        title = getString(R.string.preference_title_voicemail_to_text);
        String name;
        if (DeviceCapabilities.getSubscription().currentPlan != null)
        {
          name = DeviceCapabilities.getSubscription().currentPlan.planName;
        }
        else
        {
          VnoteManager.getInstance();
          name = VnoteManager.getSingleActivePlanName();
        }
        summary = String.format(getString(R.string.preference_deactivate_pending_text_summary), name);
        enabled = false;
        break;
      }
      // State 6 has three shapes: in a free trial it shows the manage text with an expiry note;
      // with neither trial nor value plan it shows the deactivate text; with a value plan it shows
      // the activate text plus a countdown.
      case 6: 
        if (inFreeTrial)
        {
          title = getString(R.string.preference_title_voicemail_to_text);
          summary = getString(R.string.preference_manage_voicemail_to_text_summary);
          if (expiration > 0L)
          {
            String timeLeft = VnoteUtils.getTimeAgo(this, Clock.nowSeconds(), expiration);
            Logger.logDebug(6, "timeLeft =  " + timeLeft);
            // An expired trial gets a fixed expired note; a running one gets a countdown built
            // from getTimeAgo and the plan name.
            summary = isExpired ? summary + "\n(" + getString(R.string.trial_expired) + ")"
                : summary + "\n("
                + String.format(getString(R.string.preference_value_plan_countdown), timeLeft, planName) + ")";
          }
          if (!hasAvailablePlans()) {
            enabled = false;
          }
        }
        else
        {
          if (!inValuePlans)
          {
            title = getString(R.string.preference_title_voicemail_to_text);
            summary = String.format(getString(R.string.preference_deactivate_text_dynamic_summary), planName);
            // This early break skips the plan check, so the deactivate row stays enabled even when
            // the plan list is empty.
            break;
          }
          title = getString(R.string.preference_title_voicemail_to_text);
          summary = getActivateSummary(false);
          if (expiration > 0L && !isExpired)
          {
            String timeLeft = VnoteUtils.getTimeAgo(this, Clock.nowSeconds(), current.expiryTime);
            summary = summary + "\n("
                + String.format(getString(R.string.preference_value_plan_countdown), timeLeft, planName) + ")";
          }
          if (!hasAvailablePlans()) {
            enabled = false;
          }
        }
        break;
      // States 8 and 9 re-read the trial and value flags with the active-plan variants, and take
      // expiry and the plan name from activePlan instead of currentPlan.
      case 8: 
      case 9: 
      {
        if (capabilities != null)
        {
          inFreeTrial = DeviceCapabilities.isActiveFreeTrial();
          inValuePlans = DeviceCapabilities.isActiveValuePlan();
        }
        String trialPlanName;
        if (current != null && current.activePlan != null)
        {
          expiration = current.expiryTime;
          Logger.logDebug(6, "Expiration =  " + expiration);
          trialPlanName = current.activePlan.planName;
          isExpired = now - expiration > 0L;
        }
        else
        {
          trialPlanName = "";
        }
        title = getString(R.string.preference_title_voicemail_to_text);
        String currentPlanName;
        if (DeviceCapabilities.getSubscription().currentPlan != null)
        {
          if (DeviceCapabilities.isPaidPlan()) {
            currentPlanName = DeviceCapabilities.getSubscription().currentPlan.planName;
          } else {
            currentPlanName = DeviceCapabilities.getSubscription().currentPlan.planName;
          }
        }
        else
        {
          VnoteManager.getInstance();
          currentPlanName = VnoteManager.getSingleActivePlanName();
        }
        String optInSummary;
        // A positive expiry picks the template that mentions time left; otherwise the plain opt-in
        // template is used.
        if (expiration > 0L) {
          optInSummary = String.format(getString(R.string.preference_delayed_opt_in_text_dynamic_summary_trial_left),
              currentPlanName);
        } else {
          optInSummary = String.format(getString(R.string.preference_delayed_opt_in_text_dynamic_summary), currentPlanName);
        }
        if ((inValuePlans || inFreeTrial) && current.activePlan != null) {
          trialPlanName = current.activePlan.planName;
        }
        // With an expiry, the opt-in text gains a second line, either expired or counting down,
        // worded for a value plan or a trial. Without one, the row falls back to the deactivate
        // text with the current plan name.
        if (expiration > 0L)
        {
          String status = null;
          if (isExpired)
          {
            if (inValuePlans) {
              status = String.format(getString(R.string.value_plan_expired), trialPlanName);
            } else if (inFreeTrial) {
              status = getString(R.string.trial_expired);
            }
            summary = optInSummary + "\n(" + status + ")";
          }
          else
          {
            String timeLeft = VnoteUtils.getTimeAgo(this, Clock.nowSeconds(), current.expiryTime);
            Logger.logDebug(6, "timeLeft =  " + timeLeft);
            if (inValuePlans) {
              status = String.format(getString(R.string.preference_value_plan_countdown), timeLeft, trialPlanName);
            } else if (inFreeTrial) {
              status = String.format(getString(R.string.preference_trial_countdown), timeLeft, trialPlanName);
            }
            summary = optInSummary + "\n(" + status + ")";
          }
        }
        else
        {
          summary = String.format(getString(R.string.preference_deactivate_text_dynamic_summary), planName);
        }
        // In states 8 and 9 the enabled flag depends only on whether any plan is available.
        enabled = hasAvailablePlans();
        break;
      }
      // States 11 and 13 use the pending-activation text, naming the current plan when there is
      // one, else the name captured earlier.
      case 11: 
      case 13: 
      {
        title = getString(R.string.preference_title_voicemail_to_text);
        String name = DeviceCapabilities.getSubscription().currentPlan != null ? DeviceCapabilities.getSubscription().currentPlan.planName : planName;
        summary = String.format(getString(R.string.preference_activate_pending_text_summary), name);
        enabled = false;
        break;
      }
      // State 14 is a fixed summary with the row disabled.
      case 14: 
        title = getString(R.string.preference_title_voicemail_to_text);
        summary = getString(R.string.preference_deactivate_trial_pending_text_summary);
        enabled = false;
        break;
      // Any state not listed shows a literal placeholder title and an empty summary, and disables
      // the row.
      default: 
        title = "UNKNOWN STATE";
        summary = "";
        enabled = false;
        break;
      }
      this.subscriptionPref.setTitle(title);
      this.subscriptionPref.setSummary(summary);
      this.subscriptionPref.setEnabled(enabled);
    }
  }
  
  /**
   * Opens dialog 156 only when languages exist, first writing the
   * preference_lang_call_from_setting_screen flag. commit() writes synchronously, so the flag is
   * stored before the dialog is created. It returns true either way, so the click counts as
   * handled even when nothing opens.
   */
  private boolean showTranscriptionLanguageDialog()
  {
    VnoteManager.getCapabilities();
    if (DeviceCapabilities.getLanguageCount() > 0)
    {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
          .edit();
      editor.putBoolean("preference_lang_call_from_setting_screen", true);
      editor.commit();
      showDialog(156);
    }
    return true;
  }
  
  /**
   * Maps the cached state to a dialog id. States 2, 7 and 10 open 103 when a trial plan exists,
   * otherwise the id from getVttCodeForPlans, where -1 means no dialog. State 6 opens 106 outside
   * trial and value plans, else 219. States 8 and 9 open 106. Other states do nothing.
   */
  private boolean handleSubscriptionClick()
  {
    boolean inValuePlans = false;
    boolean inFreeTrial;
    boolean hasFreeTrial;
    if (VnoteManager.getCapabilities() != null)
    {
      inFreeTrial = DeviceCapabilities.isFreeTrial();
      hasFreeTrial = DeviceCapabilities.hasTrialPlan();
      inValuePlans = DeviceCapabilities.isValuePlan();
    }
    else
    {
      hasFreeTrial = false;
      inFreeTrial = false;
    }
    switch (this.subscriptionState)
    {
    case 2: 
    case 7: 
    case 10: 
    {
      if (hasFreeTrial)
      {
        showDialog(103);
        break;
      }
      VnoteManager.getInstance();
      int dialogId = VnoteManager.getVttCodeForPlans();
      if (dialogId != -1) {
        showDialog(dialogId);
      }
      break;
    }
    case 6: 
      if (!inValuePlans && !inFreeTrial)
      {
        showDialog(106);
        break;
      }
      showDialog(219);
      break;
    case 8: 
    case 9: 
      showDialog(106);
      break;
    default: 
      break;
    }
    return true;
  }
  
  private static boolean hasAvailablePlans()
  {
    // A null plan list and an empty list both count as no plans.
    return (DeviceCapabilities.getPlans() != null) && (DeviceCapabilities.getPlans().size() > 0);
  }
  
  /**
   * Clears the checking flag and returns the new value, so a caller can use it in an expression.
   */
  static boolean resetUpgradeChecking(CM_VnoteSettingsForm form)
  {
    form.upgradeChecking = false;
    return false;
  }
  
  /**
   * Used by onPause and onDestroy. It removes messages 0, 1, 2, 3, 5 and 6 but leaves 4, the
   * theme-restart message posted from onResume.
   */
  private void cancelPendingWork()
  {
    if (this.handler != null)
    {
      if (this.handler.hasMessages(0)) {
        this.handler.removeMessages(0);
      }
      if (this.handler.hasMessages(1)) {
        this.handler.removeMessages(1);
      }
      if (this.handler.hasMessages(2)) {
        this.handler.removeMessages(2);
      }
      if (this.handler.hasMessages(3)) {
        this.handler.removeMessages(3);
      }
      if (this.handler.hasMessages(5)) {
        this.handler.removeMessages(5);
      }
      if (this.handler.hasMessages(6)) {
        this.handler.removeMessages(6);
      }
      // Hides the privacy loading dialog, which also sets privacyFlowState to 3, and then cancels
      // the dialog manager's own timeouts.
      dismissPrivacyLoading();
      VnoteDialogManager.getInstance().cancelTimeouts();
    }
  }
  
  static ProgressDialog clearDownloadDialog(CM_VnoteSettingsForm form)
  {
    form.downloadDialog = null;
    return null;
  }
  
  private void removeAdOptinPreference()
  {
    if (this.adOptinPref != null && !this.adOptinRemoved) {
      // The flag takes removePreference's return value, so a removal that finds nothing leaves the
      // flag false.
      this.adOptinRemoved = getPreferenceScreen().removePreference(this.adOptinPref);
    }
  }
  
  private void removeDisplayAdsPreference()
  {
    if (this.displayAdsPref != null && !this.displayAdsRemoved) {
      this.displayAdsRemoved = getPreferenceScreen().removePreference(this.displayAdsPref);
    }
  }
  
  static ProgressDialog clearCancelingDialog(CM_VnoteSettingsForm form)
  {
    form.cancelingDialog = null;
    return null;
  }
  
  /**
   * Cancels the 60-second privacy timeout and takes down dialog 15. removeDialog also drops the
   * cached instance, so the next showDialog(15) builds a fresh one. It leaves the state at 3;
   * callers that need idle set 1 afterwards.
   */
  final void dismissPrivacyLoading()
  {
    if (this.handler.hasMessages(5))
    {
      Logger.logInfo(6, "remove EVT_PRIVACY_CHECK_ANIMATION_CANCEL");
      this.handler.removeMessages(5);
    }
    if (this.privacyLoadingDialog != null && this.privacyLoadingDialog.isShowing())
    {
      Logger.logInfo(6, "removing dialog anyways onREmoveloading alert");
      removeDialog(15);
    }
    this.privacyFlowState = 3;
  }
  
  /**
   * Upgrade check result packed into message 0. arg1 bit 1 means an upgrade is available and bit 2
   * means it is mandated, so an available, mandated upgrade gives 3. Any message 0 still pending
   * is removed first, so only the latest result is handled.
   */
  @Override
  public final void onResult(UpgradeInfo upgradeInfo, int arg2)
  {
    Logger.logDebug(6, "Upgrade Available: " + upgradeInfo.upgradeAvailable + " ForceUpgrade: " + upgradeInfo.mandated);
    if (this.handler.hasMessages(0)) {
      this.handler.removeMessages(0);
    }
    Message message = this.handler.obtainMessage();
    message.what = 0;
    message.arg1 = 0;
    if (upgradeInfo.upgradeAvailable) {
      message.arg1 |= 1;
    }
    if (upgradeInfo.mandated != 0) {
      message.arg1 |= 2;
    }
    message.arg2 = arg2;
    this.handler.sendMessage(message);
  }
  
  /**
   * String result from VnoteManager's settings listener; the value is shown as the transcription
   * language summary.
   */
  @Override
  public final void onResult(String value)
  {
    setTranscriptionLanguageSummary(value);
  }
  
  /**
   * Event filter registered between onStart and onStop. Events 127 and 129 refresh the
   * subscription state. 128 also shows pending dialogs and the activation toast and updates the ad
   * rows first. 142 adds or removes the language row. 143 refreshes the ad and autoforward rows.
   * 146 handles a privacy response. It returns false for every event.
   */
  @Override
  public final boolean accept(int event, long arg1, long arg2, Object data)
  {
    switch (event)
    {
    case 128: 
      VnoteUtils.showPendingDialog((DialogQueueManager)null, (Activity)this);
      VnoteManager.showActivationToast(this);
      VnoteUtils.showActionDialog((Activity)this, (DialogQueueManager)null);
      updateAdOptinPreference();
      updateDisplayAdsPreference();
      // falls through
    case 127: 
    case 129: 
      handleSubscriptionStateChanged(VnoteManager.getCapabilities().getState());
      break;
    case 142: 
      // The language row is re-added when languages exist and removed when none do, with its
      // summary set to the stored language.
      if (this.transcriptionLanguagePref != null)
      {
        VnoteManager.getCapabilities();
        if (DeviceCapabilities.getLanguageCount() > 0)
        {
          getPreferenceScreen().addPreference(this.transcriptionLanguagePref);
          setTranscriptionLanguageSummary(VnoteManager.getInstance().getTranscriptionLanguage());
        }
        else
        {
          getPreferenceScreen().removePreference(this.transcriptionLanguagePref);
        }
      }
      updateAutoforwardState();
      break;
    case 143: 
      updateAdOptinPreference();
      updateDisplayAdsPreference();
      updateAutoforwardState();
      break;
    case 146: 
    {
      VttStatusResponse response = (VttStatusResponse)data;
      // Both values are captured before dismissPrivacyLoading, which resets the state to 3 and
      // removes the dialog; reading them afterwards would always give not waiting and not shown.
      int waitingForResponse = this.privacyFlowState == 2 ? 1 : 0;
      int loadingShown = this.privacyLoadingDialog != null && this.privacyLoadingDialog.isShowing() ? 1 : 0;
      dismissPrivacyLoading();
      if (!AnalyticsManager.isAdsDisabled() && BuildFlags.verboseMode && response != null)
      {
        Logger.logDebug(6, "handlePrivacyResponseEvent ");
        if (response.active)
        {
          Logger.logDebug(6, "PrivacyAdoptin feature supported");
          String openUrl = response.url;
          if (!TextUtils.isEmpty(openUrl))
          {
            // A URL is opened only when the form was waiting for this response and
            // DeviceCapabilities reports suspended. Otherwise the response is just logged.
            if (DeviceCapabilities.isSuspended() && waitingForResponse != 0)
            {
              Message message = this.handler.obtainMessage();
              // arg1 97 marks an error text that has no error code, and is set only if the loading
              // dialog was visible.
              if (!TextUtils.isEmpty(response.errorDescription) && TextUtils.isEmpty(response.errorCode) && loadingShown != 0)
              {
                message.arg1 = 97;
                Logger.logDebug(6, "Error description %s %s", response.errorDescription, response.errorCode);
              }
              // Back to idle before message 6 is posted, so a later response does not see the form
              // as still waiting.
              this.privacyFlowState = 1;
              Logger.logDebug(6, "open url command :: permission %s %s", openUrl,
                  response.message);
              message.what = 6;
              message.obj = openUrl;
              this.handler.sendMessageDelayed(message, 0L);
            }
            else
            {
              Logger.logDebug(6,
                  "User is not eligible for privacy opt-in webforms or user canceled request");
            }
          }
          else
          {
            Logger.logDebug(6, "no open url command :: permission %s", response.message);
          }
        }
        else
        {
          Logger.logDebug(6, "PrivacyAdoptin feature not supported");
        }
      }
      updateAdOptinPreference();
      updateDisplayAdsPreference();
      updateAutoforwardState();
      break;
    }
    default: 
      break;
    }
    return false;
  }
  
  /**
   * Result codes from FromNameDialogListener: 0 refreshes the from-name summary, 1 shows dialog 5,
   * and 2 removes dialog 4 so it is rebuilt on the next open.
   */
  @Override
  public final void onResult2(int event)
  {
    switch (event)
    {
    case 0: 
      updateFromNameSummary();
      break;
    case 1: 
      showDialog(5);
      break;
    case 2: 
      removeDialog(4);
      break;
    default: 
      break;
    }
  }
  
  @Override
  public final void onStateChanged(int state)
  {
    handleSubscriptionStateChanged(state);
  }
  
  /**
   * Routes an upgrade activity result through the handler as message 1 with the code in arg1.
   */
  @Override
  public final void onActivityResult2(int arg1)
  {
    Message message = this.handler.obtainMessage();
    message.what = 1;
    message.arg1 = arg1;
    this.handler.sendMessage(message);
  }
  
  /**
   * Routes an upgrade result code through the handler as message 2. Request 0 in onActivityResult
   * also reaches the handler this way, with code 4.
   */
  @Override
  public final void onResult(int arg1)
  {
    Message message = this.handler.obtainMessage();
    message.what = 2;
    message.arg1 = arg1;
    this.handler.sendMessage(message);
  }
  
  /**
   * Request 0 is reported as upgrade result 4. Request
   * 7 is ignored.
   */
  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    // Stands in for the boolean extras when the result intent is null, so requests 16 and 17 act
    // only with an intent.
    boolean fallback = false;
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 0)
    {
      onResult(4);
    }
    else if (requestCode != 7)
    {
      if (requestCode == 6)
      {
        VnotesService.getInstance();
        // Request 6 broadcasts the setup-done action through VnotesService, whatever the result
        // code.
        VnotesService.dispatchIntent("com.lanrerex.app.vnotes.VMSSETUPDONE", 0, 0);
      }
      else if (requestCode == 10)
      {
        if (resultCode == RESULT_OK)
        {
          Logger.logInfo(6, "ACTIVITY_RESULT_FACEBOOK_OAUTH");
          // Request 10 forwards an OK result to the social share manager's authorize callback.
          SocialShareManager.getInstance2().getFacebook().authorizeCallback(requestCode, resultCode, intent);
        }
      }
      else if (requestCode == 15)
      {
        if (resultCode == RESULT_OK)
        {
          try
          {
            String verifier;
            // Request 15: a null intent gives an empty verifier, which isBlank rejects. Missing
            // extras throw inside the try and are only logged.
            if (intent != null) {
              verifier = intent.getExtras().getString("oauth_verifier");
            } else {
              verifier = "";
            }
            if (!StringUtil.isBlank(verifier)) {
              SocialShareManager.getInstance2().updateAccessToken(verifier);
            }
          }
          catch (Exception e)
          {
            Logger.logInfo(6, "Exception in onActivityResult ");
          }
        }
        else if (resultCode == RESULT_CANCELED)
        {
          Logger.logInfo(6, "Twitter login activity cancelled ");
        }
      }
      else if (requestCode == 16)
      {
        if (resultCode == RESULT_OK && (intent != null ? intent.getBooleanExtra("extra_privacy_info_saved", false) : fallback))
        {
          // Request 16 shows the saved message only when the result is OK and the intent carries
          // extra_privacy_info_saved set to true.
          this.adOptinHandler.showAppMessage(this, getString(R.string.toast_message_pref_saved));
          this.adOptinHandler.show();
        }
      }
      else if (requestCode == 17 && resultCode == RESULT_OK && (intent != null ? intent.getBooleanExtra("show_dialog", false) : fallback))
      {
        // Request 17 opens dialog 253 when the result is OK and the show_dialog extra is true.
        showDialog(253);
      }
    }
  }
  
  @Override
  public final void onBackPressed()
  {
    if (this.adOptinHandler.isShowing()) {
      this.adOptinHandler.cancel();
    } else {
      finish();
    }
  }
  
  @Override
  protected final void onCreate(Bundle bundle)
  {
    // Either config flag selects the vtt layout, so whenever the subscription code runs, the vtt
    // layout is the one loaded.
    this.vttMode = Config.transcriptionEnabled || Config.subscriptionEnabled;
    VnoteUtils.applyTheme((Context)this);
    super.onCreate(bundle);
    // Stored for onResume, which restarts through message 4 when the saved theme differs.
    this.themeIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_theme", 0);
    // Placeholder state; it is replaced below when subscriptions are configured, and again on
    // every onResume.
    this.subscriptionState = 1;
    setContentView(R.layout.vnotes_settings);
    // From API 14 the title moves into a custom action bar view, and the in-layout title is set
    // to GONE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      ((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setVisibility(View.GONE);
      getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      getActionBar().setCustomView(R.layout.custom_action_bar);
      ((TextView)getActionBar().getCustomView().findViewById(R.id.customActionTitle))
          .setText(R.string.title_vnotes_settings_form);
      getActionBar().getCustomView().findViewById(R.id.custom_up_button).setOnClickListener(new SettingsCloseListener(this));
    }
    else
    {
      ((TextView)findViewById(R.id.txtSettingsHeaderTitle)).setText(R.string.title_vnotes_settings_form);
    }
    if (Config.subscriptionEnabled)
    {
      // Registered here and removed in onDestroy under the same config check, so onStateChanged
      // gets capability changes for the form's whole life.
      VnoteManager.getCapabilities().addListener(this);
      this.subscriptionState = VnoteManager.getCapabilities().getState();
    }
    // Cleared in onDestroy; while it is set, onResult(String) receives language results.
    VnoteManager.getInstance().setSettingsListener((OnStringResultListener)this);
    if (!this.vttMode)
    {
      addPreferencesFromResource(R.xml.vnote_preferences);
      this.upgradePref = ((PreferenceScreen)findPreference("preference_upgrade"));
      if (this.upgradePref != null)
      {
        this.upgradePref.setOnPreferenceClickListener(this);
        // In the basic layout the upgrade row shows the app version as its summary.
        this.upgradePref.setSummary(String.format(getString(R.string.app_version), CM_App.getVersionName()));
      }
      this.changeGreetingPref = ((PreferenceScreen)findPreference("preference_change_greeting"));
      if (this.changeGreetingPref != null) {
        this.changeGreetingPref.setOnPreferenceClickListener(this);
      }
      this.inboxDeletePref = ((ListPreference)findPreference("preference_inbox_delete_message"));
      if (this.inboxDeletePref != null)
      {
        // The delete mode integer is turned into its string form to match the list entry values.
        updateInboxDeleteSummary(Integer.toString(VnoteManager.getInstance().getDeleteMode()));
        this.inboxDeletePref.setOnPreferenceChangeListener(this);
      }
    }
    else
    {
      addPreferencesFromResource(R.xml.vtt_preferences);
      this.subscriptionPref = ((CM_PreferenceGroup)findPreference("preference_subscription"));
      if (this.subscriptionPref != null) {
        this.subscriptionPref.setOnPreferenceClickListener(this);
      }
      this.changeGreetingPref = ((PreferenceScreen)findPreference("preference_change_greeting"));
      if (this.changeGreetingPref != null) {
        this.changeGreetingPref.setOnPreferenceClickListener(this);
      }
      this.greetingNamePref = ((PreferenceScreen)findPreference("preference_greeting_name"));
      if (this.greetingNamePref != null) {
        this.greetingNamePref.setOnPreferenceClickListener(this);
      }
      this.greetingUnavailablePref = ((PreferenceScreen)findPreference("preference_greeting_unavailable"));
      if (this.greetingUnavailablePref != null) {
        this.greetingUnavailablePref.setOnPreferenceClickListener(this);
      }
      this.autoforwardPref = ((CM_AutoforwardPreference)findPreference("preference_autoforward_screen"));
      if (this.autoforwardPref != null) {
        this.autoforwardPref.setOnPreferenceClickListener(this);
      }
      // The autoforward and subscription rows are refreshed right after they are found, before the
      // remaining rows are looked up.
      updateAutoforwardState();
      updateSubscriptionPreference();
      this.inboxDeletePref = ((ListPreference)findPreference("preference_inbox_delete_message"));
      if (this.inboxDeletePref != null)
      {
        updateInboxDeleteSummary(Integer.toString(VnoteManager.getInstance().getDeleteMode()));
        this.inboxDeletePref.setOnPreferenceChangeListener(this);
      }
      this.transcriptionLanguagePref = ((PreferenceScreen)findPreference("preference_transcription_language"));
      if (this.transcriptionLanguagePref != null)
      {
        this.transcriptionLanguagePref.setOnPreferenceChangeListener(this);
        this.transcriptionLanguagePref.setOnPreferenceClickListener(this);
        VnoteManager.getCapabilities();
        if (DeviceCapabilities.getLanguageCount() > 0) {
          setTranscriptionLanguageSummary(VnoteManager.getLanguageDisplayName(VnoteManager.getInstance().getTranscriptionLanguage()));
        } else {
          // Without any transcription language the row is taken off the screen, and event 142 can
          // add it back later.
          getPreferenceScreen().removePreference(this.transcriptionLanguagePref);
        }
      }
      this.adOptinPref = ((PreferenceScreen)findPreference("preference_mobile_ad_optin"));
      if (this.adOptinPref != null) {
        this.adOptinPref.setOnPreferenceClickListener(this);
      }
      this.displayAdsPref = ((CheckBoxPreference)findPreference("preference_display_ads"));
      if (this.displayAdsPref != null)
      {
        this.displayAdsPref.setOnPreferenceClickListener(this);
        this.displayAdsPref.setOnPreferenceChangeListener(this);
      }
      // Starts the privacy flow idle before any ad opt-in click.
      this.privacyFlowState = 1;
      this.dataConsentPref = ((PreferenceScreen)findPreference("preference_data_consent"));
      if (this.dataConsentPref != null) {
        // Consent mode 2 keeps the row, wired only in states 6 and 9. Any other mode removes it
        // and nulls the field, so every later consent update skips it.
        if (Config.dataConsentMode == 2)
        {
          if ((this.subscriptionState == 6 || this.subscriptionState == 9) && this.dataConsentPref != null)
          {
            updateDataConsentSummary(VnoteManager.getInstance().isDataConsentGiven());
            this.dataConsentPref.setOnPreferenceClickListener(this);
            this.dataConsentPref.setOnPreferenceChangeListener(this);
          }
        }
        else
        {
          getPreferenceScreen().removePreference(this.dataConsentPref);
          this.dataConsentPref = null;
        }
      }
      this.upgradePref = ((PreferenceScreen)findPreference("preference_upgrade"));
      if (this.upgradePref != null) {
        this.upgradePref.setOnPreferenceClickListener(this);
      }
      this.socialAccountsPref = ((PreferenceScreen)findPreference("preference_social_accounts"));
      // reportingEnabled drops the change-greeting row, otherwise the record-greeting row goes, so
      // at most one of the two greeting entries stays.
      if (BuildFlags.reportingEnabled)
      {
        if (this.changeGreetingPref != null) {
          getPreferenceScreen().removePreference(this.changeGreetingPref);
        }
      }
      else
      {
        PreferenceScreen screen = (PreferenceScreen)findPreference("preference_record_greeting");
        if (screen != null) {
          getPreferenceScreen().removePreference(screen);
        }
      }
      // The social accounts row is always removed in the vtt layout, but the field keeps the
      // reference, so handleSubscriptionStateChanged can still set its enabled flag.
      if (this.socialAccountsPref != null) {
        getPreferenceScreen().removePreference(this.socialAccountsPref);
      }
    }
    this.viewTipsPref = ((PreferenceScreen)findPreference("preference_view_tips"));
    if (this.viewTipsPref != null) {
      this.viewTipsPref.setOnPreferenceClickListener(this);
    }
    PreferenceScreen screen = (PreferenceScreen)findPreference("preference_themes");
    if (screen != null)
    {
      int theme = this.themeIndex;
      // The saved theme index is used directly as a position in theme_entries, so it must be a
      // valid index into that array.
      screen.setSummary(getResources().getStringArray(R.array.theme_entries)[theme]);
    }
    this.sharedLinesPref = ((PreferenceScreen)findPreference("preference_shared_phone_lines"));
    this.fromNamePref = ((PreferenceScreen)findPreference("preference_from_name"));
    if (this.fromNamePref != null)
    {
      this.fromNamePref.setOnPreferenceClickListener(this);
      this.fromNamePref.setOnPreferenceChangeListener(this);
      updateFromNameSummary();
    }
    this.speakerphonePref = ((CheckBoxPreference)findPreference("preference_speakerphone"));
    if (this.speakerphonePref != null) {
      this.speakerphonePref.setOnPreferenceClickListener(this);
    }
    this.helpPref = ((PreferenceScreen)findPreference("preference_help"));
    if (this.helpPref != null) {
      this.helpPref.setOnPreferenceClickListener(this);
    }
    this.sendFeedbackPref = ((PreferenceScreen)findPreference("preference_send_feedback"));
    if (this.sendFeedbackPref != null) {
      this.sendFeedbackPref.setOnPreferenceClickListener(this);
    }
    this.aboutPref = ((PreferenceScreen)findPreference("preference_about"));
    if (this.aboutPref != null) {
      this.aboutPref.setOnPreferenceClickListener(this);
    }
    // Feature switches on VnoteManager remove the shared-lines and from-name rows when their
    // features are off.
    if (!VnoteManager.sharedLinesEnabled && this.sharedLinesPref != null) {
      getPreferenceScreen().removePreference(this.sharedLinesPref);
    }
    if (!VnoteManager.fromNameEnabled && this.fromNamePref != null) {
      getPreferenceScreen().removePreference(this.fromNamePref);
    }
    this.adOptinHandler = VnoteManager.getPreferenceHelper();
    // deep links such as voicemail://subscription open the matching dialog
    Uri data = getIntent().getData();
    if (data != null)
    {
      String host = data.getHost();
      if (!StringUtil.isBlank(host)) {
        // A subscription link runs the same dialog choice as tapping the subscription row, even
        // without the subscriptionEnabled check done on click; a transcription link opens the
        // language dialog.
        if (host.equals("subscription")) {
          handleSubscriptionClick();
        } else if (host.equals("transcription")) {
          showTranscriptionLanguageDialog();
        }
      }
    }
  }
  
  /**
   * Builds the form's own dialog ids 1 to 16 and delegates every other id to VnoteDialogManager.
   * Progress dialogs and the mandatory upgrade dialog are kept in fields so onKey,
   * dismissPrivacyLoading and the static clear helpers can reach them.
   */
  @Override
  protected final Dialog onCreateDialog(int id)
  {
    AlertDialog dialog;
    switch (id)
    {
    case 1: 
    {
      String serverMessage = UpgradeManager.getDownloadUrl();
      // Server text replaces the default message and is parsed as HTML; onPrepareDialog makes its
      // links clickable.
      String message = serverMessage == null ? getString(R.string.notification_message_optional_upgrade) : serverMessage;
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_check_upgrade))
          .setMessage(Html.fromHtml(message))
          .setPositiveButton(R.string.dialog_check_update_button_update, new SettingsUpgradeListener(this))
          .setNegativeButton(R.string.dialog_check_update_button_cancel, null).create();
      break;
    }
    case 2: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_no_upgrade_available))
          .setMessage(R.string.dialog_message_check_upgrade_unavailable)
          .setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 3: 
      dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_title_change_greeting)
          .setMessage(R.string.dialog_message_change_greeting)
          .setPositiveButton(R.string.dialog_button_ok, new VnoteActionClickListener(this))
          .setNegativeButton(R.string.dialog_button_cancel, null).create();
      break;
    case 4: 
    {
      FromNameDialog greetingDialog = new FromNameDialog(this, this);
      dialog = greetingDialog;
      break;
    }
    case 5: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
          .setMessage(R.string.dialog_message_vnote_error_from_name_length)
          .setPositiveButton(R.string.dialog_button_ok, new OpenOptionsClickListener(this)).create();
      break;
    case 6: 
    {
      String serverMessage = UpgradeManager.getUpdateVersion();
      String message = serverMessage == null ? getString(R.string.notification_message_mandated_upgrade) : serverMessage;
      // The mandatory upgrade dialog has no negative button, and onKey consumes back and search
      // for it, so it can be left only through the update button.
      this.mandatoryUpgradeDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_check_upgrade))
          .setMessage(Html.fromHtml(message))
          .setPositiveButton(R.string.dialog_check_update_button_update, new SettingsUpgradeRetryListener(this))
          .setOnKeyListener(this).create();
      dialog = this.mandatoryUpgradeDialog;
      break;
    }
    case 7: 
      // Progress dialogs 7, 8 and 9 are stored in fields that the static clear helpers null out
      // later.
      this.downloadDialog = new ProgressDialog(this);
      this.downloadDialog.setTitle(getString(R.string.dialog_title_no_upgrade_available));
      this.downloadDialog.setIndeterminate(true);
      this.downloadDialog.setOnKeyListener(this);
      this.downloadDialog.setMessage(getString(R.string.dialog_message_downloading));
      this.downloadDialog.setButton(getString(R.string.dialog_button_cancel), new SettingsUpgradeStopListener(this));
      dialog = this.downloadDialog;
      break;
    case 8: 
      this.checkingDialog = new ProgressDialog(this);
      this.checkingDialog.setIndeterminate(true);
      this.checkingDialog.setMessage(getString(R.string.dialog_message_checking));
      // The checking dialog uses its own key listener rather than onKey, so back handling there is
      // separate from the other upgrade dialogs.
      this.checkingDialog.setOnKeyListener(new SettingsCheckingKeyListener(this));
      dialog = this.checkingDialog;
      break;
    case 9: 
      this.cancelingDialog = new ProgressDialog(this);
      this.cancelingDialog.setIndeterminate(true);
      this.cancelingDialog.setMessage(getString(R.string.dialog_message_canceling));
      this.cancelingDialog.setOnKeyListener(this);
      dialog = this.cancelingDialog;
      break;
    case 10: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
          .setMessage(R.string.dialog_message_upgrade_connection_failure)
          .setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 11: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
          .setMessage(R.string.dialog_message_upgrade_general_failure)
          .setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 12: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_attention))
          .setMessage(R.string.dialog_message_upgrade_no_file_space)
          .setPositiveButton(R.string.dialog_button_ok, null).create();
      break;
    case 13: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_disable_ads))
          .setMessage(Html.fromHtml(getString(R.string.dialog_message_disable_ads)))
          .setPositiveButton(R.string.dialog_button_turn_off, new SettingsRetryListener(this))
          .setNegativeButton(R.string.dialog_button_cancel, null).setOnCancelListener(new SettingsCancelListener(this))
          .create();
      break;
    case 14: 
      dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_title_enable_ads))
          .setMessage(Html.fromHtml(getString(R.string.dialog_message_enable_ads)))
          .setPositiveButton(R.string.dialog_button_ok, new SettingsConfirmListener(this)).setOnCancelListener(new SettingsRetryListener(this))
          .create();
      break;
    case 15: 
      // Stored so accept and dismissPrivacyLoading can check whether the loading dialog is on
      // screen.
      this.privacyLoadingDialog = new ProgressDialog(this);
      this.privacyLoadingDialog.setTitle(getString(R.string.dialog_title_please_wait));
      this.privacyLoadingDialog.setIndeterminate(true);
      this.privacyLoadingDialog.setMessage(getString(R.string.dialog_message_privacy_loading_animation));
      this.privacyLoadingDialog.setOnKeyListener(new SettingsBackKeyListener(this));
      dialog = this.privacyLoadingDialog;
      break;
    case 16: 
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.dialog_title_privacy_account_error);
      builder.setMessage(R.string.dialog_message_privacy_error_verifying_account_info);
      builder.setPositiveButton(R.string.dialog_button_ok, null);
      dialog = builder.create();
      break;
    }
    default: 
      dialog = VnoteDialogManager.getInstance().createDialog((Activity)this, id, (DialogQueueManager)null);
      break;
    }
    return dialog;
  }
  
  @Override
  protected final void onDestroy()
  {
    super.onDestroy();
    VnoteManager.getInstance().setSettingsListener((OnStringResultListener)null);
    cancelPendingWork();
    if (Config.subscriptionEnabled) {
      VnoteManager.getCapabilities().removeListener(this);
    }
  }
  
  /**
   * Returning true consumes the key. Only back and search on the mandatory upgrade, canceling and
   * download dialogs are swallowed; every other dialog and key is left to default handling.
   */
  @Override
  public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
  {
    // back and search keys must not dismiss the upgrade dialogs
    return ((dialogInterface == this.mandatoryUpgradeDialog) || (dialogInterface == this.cancelingDialog) || (dialogInterface == this.downloadDialog)) && ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_SEARCH));
  }
  
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Home acts like back, including closing the helper's message first. Help opens the web help
   * form, and feedback calls openInboxDelete. Every item returns true, including unknown ones.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      onBackPressed();
      break;
    case R.id.action_help: 
      startActivity(new Intent(this, SM_WebHelpForm.class));
      break;
    case R.id.action_sendFeedback: 
      VnoteUtils.openInboxDelete(this);
      break;
    default: 
      break;
    }
    return true;
  }
  
  @Override
  protected final void onPause()
  {
    super.onPause();
    cancelPendingWork();
    VnoteManager.getInstance().setActivity((Activity)null, 0);
  }
  
  @Override
  public final boolean onPreferenceChange(Preference preference, Object value)
  {
    String key = preference.getKey();
    boolean handled;
    if (key.equals("preference_from_name"))
    {
      updateFromNameSummary();
      handled = true;
    }
    else if (key.equals("preference_from_name"))
    {
      updateFromNameSummary();
      handled = true;
    }
    else if (key.equals("preference_data_consent"))
    {
      // Boolean.parseBoolean gives true only for the text "true" in any case; any other value
      // records no consent.
      VnoteManager.setDataConsent(Boolean.parseBoolean((String)value), getApplicationContext());
      updateDataConsentSummary(VnoteManager.getInstance().isDataConsentGiven());
      handled = true;
    }
    else if (key.equals("preference_inbox_delete_message"))
    {
      updateInboxDeleteSummary((String)value);
      // The list entry value is parsed as the integer delete mode, so entry values must be numeric
      // strings.
      VnoteManager.getInstance().setDeleteMessageMode(Integer.parseInt((String)value));
      handled = true;
    }
    else if (key.equals("preference_transcription_language"))
    {
      setTranscriptionLanguageSummary((String)value);
      // The subscription row is rebuilt when the language changes, before the new locale is
      // stored.
      updateSubscriptionPreference();
      VnoteManager.getInstance().setMainLocale((String)value);
      handled = true;
    }
    else
    {
      handled = key.equals("preference_display_ads");
    }
    return handled;
  }
  
  /**
   * Starts with handled false, so launching activities or showing dialogs for upgrade, about,
   * greeting, from-name, subscription (when not configured), help and feedback still returns
   * false.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference)
  {
    boolean handled = false;
    if (preference == this.upgradePref)
    {
      startActivity(new Intent(this, CM_VnoteUpdateForm.class));
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    else if (preference == this.aboutPref)
    {
      VnoteUtils.startAbout(this);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    else if (preference == this.changeGreetingPref)
    {
      showDialog(3);
    }
    else if (preference == this.fromNamePref)
    {
      showDialog(4);
    }
    else if (preference == this.greetingNamePref)
    {
      VnoteUtils.startRecordForm(this, 200, 201);
    }
    else if (preference == this.greetingUnavailablePref)
    {
      VnoteUtils.startRecordForm(this, 200, 202);
    }
    else if (preference == this.subscriptionPref)
    {
      if (Config.subscriptionEnabled) {
        handled = handleSubscriptionClick();
      }
    }
    else if (preference == this.helpPref)
    {
      startActivity(new Intent(this, SM_WebHelpForm.class));
    }
    else if (preference == this.sendFeedbackPref)
    {
      VnoteUtils.openInboxDelete(this);
    }
    else
    {
      // Inbox delete and speakerphone skip all branches and return true.
      if (preference != this.inboxDeletePref && preference != this.speakerphonePref)
      {
        if (preference == this.transcriptionLanguagePref) {
          return showTranscriptionLanguageDialog();
        }
        if (preference == this.socialAccountsPref)
        {
          // When the menu is not enabled for the cached state, a dialog explains why, 130 with a
          // trial plan and 131 without; otherwise social settings open.
          if (!VnoteUtils.isMenuEnabled(this.subscriptionState))
          {
            VnoteManager.getCapabilities();
            if (DeviceCapabilities.hasTrialPlan()) {
              showDialog(130);
            } else {
              showDialog(131);
            }
          }
          else
          {
            VnoteUtils.startSocialSettings(this);
          }
          return true;
        }
        if (preference == this.dataConsentPref)
        {
          showDialog(135);
        }
        else
        {
          if (preference == this.viewTipsPref)
          {
            // Dialog 203 when the tips intro should show, otherwise 207.
            if (VnoteUtils.shouldShowTipsIntro()) {
              showDialog(203);
            } else {
              showDialog(207);
            }
            return true;
          }
          if (preference == this.displayAdsPref)
          {
            // By the time this listener runs, the framework has already toggled the checkbox.
            // Newly checked opens the enable dialog 14; newly unchecked opens the turn-off dialog
            // 13.
            if (this.displayAdsPref.isChecked()) {
              showDialog(14);
            } else {
              showDialog(13);
            }
            updateAutoforwardState();
            return handled;
          }
          if (preference == this.adOptinPref)
          {
            // cancel the privacy loading animation if no response arrives within a minute
            Message message = this.handler.obtainMessage();
            // Posted before the request so the timeout is armed when requestPrivacyConfig sets the
            // waiting state. dismissPrivacyLoading removes it when a response arrives.
            message.what = 5;
            this.handler.sendMessageDelayed(message, 60000L);
            requestPrivacyConfig("change");
            showDialog(15);
          }
          else
          {
            // Any preference not matched above returns false.
            if (preference != this.autoforwardPref) {
              return handled;
            }
            // An enabled row opens the autoforward settings form with an explicit class and
            // package; a disabled row shows dialog 251 only in verboseMode.
            if (this.autoforwardPref.isAutoforwardEnabled())
            {
              Intent intent = new Intent("android.intent.action.MAIN");
              intent.setClass(this, CM_VnoteAutoForwardSettingsForm.class);
              intent.setPackage("com.lanrerex.app.vnotes");
              startActivity(intent);
            }
            else if (BuildFlags.verboseMode)
            {
              showDialog(251);
            }
          }
        }
      }
      handled = true;
    }
    return handled;
  }
  
  @Override
  protected final void onPrepareDialog(int id, Dialog dialog)
  {
    switch (id)
    {
    case 1: 
    case 6: 
      ((TextView)((AlertDialog)dialog).findViewById(android.R.id.message))
          .setMovementMethod(LinkMovementMethod.getInstance());
      break;
    case 13: 
      if (this.displayAdsPref != null) {
        // While the turn-off dialog is open, the checkbox is shown checked again; its final value
        // is left to the dialog's listeners.
        this.displayAdsPref.setChecked(true);
      }
      break;
    case 251: 
      ((AlertDialog)dialog).setButton(getString(R.string.opt_in), new DataConsentAcceptListener(this));
      break;
    default: 
      VnoteDialogManager.getInstance().prepareDialog(this, id, dialog);
      break;
    }
  }
  
  @Override
  protected final void onResume()
  {
    super.onResume();
    int theme = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_theme", 0);
    // A changed theme only posts message 4, and none of the refreshes below run on that pass.
    if (this.themeIndex != theme)
    {
      // theme changed: the handler restarts the activity
      this.handler.sendEmptyMessage(4);
    }
    else
    {
      // Registers the form with VnoteManager under id 8; onPause clears it.
      VnoteManager.getInstance().setActivity(this, 8);
      // The state is re-read from the capabilities so rows reflect changes made while the form was
      // paused, and the expiry timer cancelled in onPause is re-armed.
      this.subscriptionState = VnoteManager.getCapabilities().getState();
      updateAutoforwardState();
      updateSubscriptionPreference();
      scheduleExpirationCheck();
      updateDataConsentPreference();
      updateAdOptinPreference();
      updateDisplayAdsPreference();
      FeatureFlags.getInstance();
      if (FeatureFlags.isFeatureEnabled(1))
      {
        this.sessionStartTime = AnalyticsManager.getSessionId();
        this.sessionTime = AnalyticsManager.getSessionId();
      }
      VnoteManager.showActivationToast(this);
    }
  }
  
  @Override
  protected final void onStart()
  {
    super.onStart();
    VnoteManager.addListener((MessageFilter)this);
  }
  
  @Override
  protected final void onStop()
  {
    super.onStop();
    VnoteManager.removeListener((MessageFilter)this);
  }
  
  /**
   * A refresh callback only re-evaluates whether the data-consent row should be shown.
   */
  @Override
  public final void onRefresh()
  {
    updateDataConsentPreference();
  }
}
