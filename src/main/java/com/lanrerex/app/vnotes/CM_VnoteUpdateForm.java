/*
 * A preference screen that lets the user check for an app upgrade on demand and choose whether
 * upgrades install automatically. Upgrade callbacks can arrive through three listener interfaces,
 * and each one is turned into a Message on messageHandler, so the reply is handled by
 * UpdateHandler rather than inside the callback. Dialogs are built lazily in onCreateDialog under
 * integer ids, and the ProgressDialog fields hold the current checking, downloading and canceling
 * dialogs so the handler can reach them. The listeners are attached in onStart and detached in
 * onStop, and pending messages are dropped in onPause, so results are handled only while the
 * screen is visible.
 */
package com.lanrerex.app.vnotes;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_PreferenceForm;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.upgrade.ActivityResultHandler;
import com.lanrerex.integration.upgrade.ResultListener;
import com.lanrerex.integration.upgrade.UpgradeInfo;
import com.lanrerex.integration.upgrade.UpgradeManager;
import com.lanrerex.integration.upgrade.UpgradeResultListener;

public class CM_VnoteUpdateForm extends CM_PreferenceForm implements
        DialogInterface.OnKeyListener, Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, ResultListener, UpgradeResultListener,
        ActivityResultHandler {
    /**
     * Null when the preference XML has no "preference_check_update_now" entry.
     */
    private PreferenceScreen checkUpdatePreference;
    /**
     * Set to null in onCreate when the device cannot install packages, so every later use checks
     * for null first.
     */
    private CheckBoxPreference autoUpdatePreference;
    /**
     * The fields from here to checkingUpdate are package-visible, so UpdateHandler and the dialog
     * listener classes can read and reset them.
     */
    ProgressDialog checkingDialog;
    ProgressDialog downloadDialog;
    ProgressDialog cancelingDialog;
    boolean upgradeForced = false;
    boolean upgradeAvailable = false;
    /**
     * Set only in onPreferenceClick, when a check the user started is under way, and cleared by
     * onUpdateCheckDone.
     */
    boolean checkingUpdate = false;
    /**
     * Filled once in onCreate from UpgradeManager.canInstallPackages and read when the upgrade
     * dialogs are built.
     */
    boolean upgradeSupported;

    /**
     * Every upgrade callback goes through this handler, and the message codes below are the `what`
     * values it receives.
     */
    private volatile Handler messageHandler = new UpdateHandler(this);
    static final int UPGRADE_AVAILABILITY = 0;
    static final int UPGRADE_ACTIVITY_RESULT = 1;
    static final int UPGRADE_PROGRESS = 2;

    /**
     * Always returns null and drops the form's reference to the checking dialog, so a later
     * showDialog(8) records the new instance.
     */
    static ProgressDialog clearCheckingDialog(CM_VnoteUpdateForm form) {
        form.checkingDialog = null;
        return null;
    }

    /**
     * Always returns null and drops the form's reference to the download dialog.
     */
    static ProgressDialog clearDownloadDialog(CM_VnoteUpdateForm form) {
        form.downloadDialog = null;
        return null;
    }

    /**
     * Always returns null and drops the form's reference to the canceling dialog.
     */
    static ProgressDialog clearCancelingDialog(CM_VnoteUpdateForm form) {
        form.cancelingDialog = null;
        return null;
    }

    /** The check the user started is over, so a later background result shows no dialog 2. */
    static boolean onUpdateCheckDone(CM_VnoteUpdateForm form) {
        // Always returns false.
        form.checkingUpdate = false;
        return false;
    }

    @Override
    public final void onResult(UpgradeInfo info, int source) {
        Logger.logDebug(6, "Upgrade Available: " + info.upgradeAvailable + " ForceUpgrade: " + info.mandated);
        // An older availability message that has not been handled yet is removed first, so only
        // the newest result is queued.
        if (messageHandler.hasMessages(UPGRADE_AVAILABILITY))
            messageHandler.removeMessages(UPGRADE_AVAILABILITY);
        Message m = messageHandler.obtainMessage();
        m.what = UPGRADE_AVAILABILITY;
        // arg1 is a bit set in which bit 0 means an upgrade is available and bit 1 means it is
        // mandated. For example, an available, mandated upgrade gives 1 | 2 = 3, and a mandated
        // flag with no upgrade available gives 2.
        m.arg1 = 0;
        if (info.upgradeAvailable)
            m.arg1 |= 1;
        if (info.mandated != 0)
            m.arg1 |= 2;
        // The source code is passed through unchanged for the handler to read.
        m.arg2 = source;
        messageHandler.sendMessage(m);
    }

    @Override
    public final void onActivityResult2(int result) {
        Message m = messageHandler.obtainMessage();
        m.what = UPGRADE_ACTIVITY_RESULT;
        // The result code is passed to the handler unchanged.
        m.arg1 = result;
        messageHandler.sendMessage(m);
    }

    @Override
    public final void onResult(int version) {
        Message m = messageHandler.obtainMessage();
        m.what = UPGRADE_PROGRESS;
        // The progress value is sent as arg1 and, unlike availability messages, is never merged
        // with earlier ones.
        m.arg1 = version;
        messageHandler.sendMessage(m);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a canceled result for request code 5 is handled here, and every other result is
        // ignored.
        if (requestCode == 5
                && resultCode == RESULT_CANCELED) {
            Logger.logInfo(6, "Upgrade Canceled ");

            // After a cancel, the upgrade state is checked again and the checkbox is synced with
            // VnoteManager, because the stored setting may differ from what the box shows.
            VnoteManager.getInstance().checkUpgradeStatus();
            if (autoUpdatePreference != null)
                autoUpdatePreference
                        .setChecked(VnoteManager.getInstance().isAutoUpdateAllowed());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses a fade for the exit animation instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so the views built from here on use it.
        VnoteUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.vnotes_preference_update_settings);

        setContentView(R.layout.vnotes_settings);
        // On API 14 and above, the title goes into a custom action bar view and the in-layout
        // header is hidden. Older versions put the title into that header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TextView header = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            header.setVisibility(View.GONE);
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.custom_action_bar);
            TextView title = (TextView) getActionBar().getCustomView()
                    .findViewById(R.id.customActionTitle);
            title.setText(R.string.preference_title_upgrade);
            getActionBar().getCustomView().findViewById(R.id.custom_up_button)
                    .setOnClickListener(new UpdateCloseListener(this));

        } else {
            TextView header = (TextView) findViewById(R.id.txtSettingsHeaderTitle);
            header.setText(R.string.preference_title_upgrade);
        }

        checkUpdatePreference = (PreferenceScreen) findPreference("preference_check_update_now");
        if (checkUpdatePreference != null) {
            checkUpdatePreference.setOnPreferenceClickListener(this);
            // The summary shows the installed version name, formatted into the app_version string.
            checkUpdatePreference.setSummary(String.format(
                    getString(R.string.app_version),
                    CM_App.getVersionName()));
        }

        autoUpdatePreference = (CheckBoxPreference) findPreference("preference_allow_auto_update");
        if (autoUpdatePreference != null)
            autoUpdatePreference.setOnPreferenceChangeListener(this);

        // A check that is already running disables both preferences, so the user cannot start a
        // second one.
        if (UpgradeManager.getInstance().isChecking()) {
            checkUpdatePreference.setEnabled(false);
            autoUpdatePreference.setEnabled(false);
        }

        upgradeSupported = UpgradeManager.canInstallPackages();

        // Without package-install permission, the auto-update checkbox is removed from the screen
        // and its field is cleared.
        if (!upgradeSupported) {
            PreferenceScreen preferenceUpdateRoot = (PreferenceScreen) findPreference("preference_update_root");
            preferenceUpdateRoot.removePreference(autoUpdatePreference);
            autoUpdatePreference = null;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 1 is the optional-upgrade prompt. The text is read as HTML from
            // UpgradeManager.getDownloadUrl, or a fixed message is used when that returns null.
            case 1:
                String version = UpgradeManager.getDownloadUrl();
                if (version == null)
                    version = getString(R.string.notification_message_optional_upgrade);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The auto-update checkbox is added to the prompt only when packages can be
                // installed.
                if (upgradeSupported)
                    VnoteManager.addAutoUpdateCheckbox(this,
                            builder);
                dialog = builder
                        .setTitle(getString(R.string.dialog_title_check_upgrade))
                        .setMessage(Html.fromHtml(version))
                        .setPositiveButton(
                                R.string.dialog_check_update_button_update,
                                new UpdateAcceptListener(this))
                        .setNegativeButton(
                                R.string.dialog_check_update_button_cancel,
                                new UpdateDeclineListener(this))
                        .setOnCancelListener(new UpdateCancelListener(this))
                        .create();
                break;

            // Id 2 tells the user that no upgrade is available. Its OK button has no listener, so
            // pressing it only closes the dialog.
            case 2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(
                                getString(R.string.dialog_title_no_upgrade_available))
                        .setMessage(
                                R.string.dialog_message_check_upgrade_unavailable)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;

            // Id 8 is the indeterminate progress dialog shown during a user-started check. It is
            // kept in checkingDialog so it can be dismissed later.
            case 8:
                checkingDialog = new ProgressDialog(this);
                checkingDialog.setIndeterminate(true);
                checkingDialog
                        .setMessage(getString(R.string.dialog_message_checking));
                checkingDialog.setOnKeyListener(new UpdateCheckingKeyListener(this));
                dialog = checkingDialog;
                break;

            // Id 7 is the download progress dialog. This activity is its key listener, so back and
            // search are consumed, and its cancel button runs UpdateStopListener.
            case 7:
                downloadDialog = new ProgressDialog(this);
                downloadDialog
                        .setTitle(getString(R.string.dialog_title_no_upgrade_available));
                downloadDialog.setIndeterminate(true);
                downloadDialog.setOnKeyListener(this);
                downloadDialog
                        .setMessage(getString(R.string.dialog_message_downloading));
                downloadDialog.setButton(
                        getString(R.string.dialog_button_cancel),
                        new UpdateStopListener(this));
                dialog = downloadDialog;
                break;

            // Id 9 appears while a download is being canceled. It shares this activity's key
            // listener, but onKey consumes keys only for downloadDialog.
            case 9:
                cancelingDialog = new ProgressDialog(this);
                cancelingDialog.setIndeterminate(true);
                cancelingDialog
                        .setMessage(getString(R.string.dialog_message_canceling));
                cancelingDialog.setOnKeyListener(this);
                dialog = cancelingDialog;
                break;

            // Id 6 is the mandatory-upgrade prompt. It offers only an accept button, while a
            // cancel goes to MandatoryUpdateCancelListener.
            case 6:
                String server = UpgradeManager.getUpdateVersion();
                if (server == null)
                    server = getString(R.string.notification_message_mandated_upgrade);

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                if (upgradeSupported)
                    VnoteManager.addAutoUpdateCheckbox(this, b);
                dialog = b
                        .setTitle(getString(R.string.dialog_title_check_upgrade))
                        .setMessage(Html.fromHtml(server))
                        .setPositiveButton(
                                R.string.dialog_check_update_button_update,
                                new MandatoryUpdateAcceptListener(this))
                        .setOnCancelListener(new MandatoryUpdateCancelListener(this))
                        .create();
                break;

            // Ids 11, 10 and 12 are the general, connection and file-space failure notices, and
            // each has only an OK button.
            case 11:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_attention))
                        .setMessage(
                                R.string.dialog_message_upgrade_general_failure)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;

            case 10:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_attention))
                        .setMessage(
                                R.string.dialog_message_upgrade_connection_failure)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;

            case 12:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.dialog_title_attention))
                        .setMessage(
                                R.string.dialog_message_upgrade_no_file_space)
                        .setPositiveButton(R.string.dialog_button_ok, null)
                        .create();
                break;

            // Any other id is passed to VnoteDialogManager, and whatever it returns, null
            // included, is returned from here.
            default:
                dialog = VnoteDialogManager.getInstance().createDialog(
                        this,
                        id,
                        null);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true, consuming the key, only for back or search pressed while the download
        // dialog is up, so that dialog cannot be dismissed with those keys.
        return dialog == downloadDialog
               && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The action bar's up item acts like back. Every other item is also reported as
            // handled.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return true;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three message types are dropped, so no dialog is shown while the activity is paused.
        // A result that arrives in that time is lost, not delayed.
        if (messageHandler != null) {
            if (messageHandler.hasMessages(UPGRADE_AVAILABILITY))
                messageHandler.removeMessages(UPGRADE_AVAILABILITY);
            if (messageHandler.hasMessages(UPGRADE_ACTIVITY_RESULT))
                messageHandler.removeMessages(UPGRADE_ACTIVITY_RESULT);
            if (messageHandler.hasMessages(UPGRADE_PROGRESS))
                messageHandler.removeMessages(UPGRADE_PROGRESS);
            VnoteDialogManager.getInstance().cancelTimeouts();
        }
        // Clears the current activity held by VnoteManager, so it stops pointing at this screen.
        VnoteManager.getInstance().setActivity(null, 0);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == autoUpdatePreference) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            // The new value is also written directly to the default SharedPreferences under the
            // checkbox's key, and returning true lets the preference store it as well.
            editor.putBoolean("preference_allow_auto_update", (Boolean) newValue);
            editor.commit();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        int ret = 0;
        if (preference == checkUpdatePreference) {
            // No second check is started while one is running. Returning false leaves the click
            // unhandled.
            if (UpgradeManager.getInstance().isChecking())
                return false;

            ret = UpgradeManager.getInstance().checkForUpdate(this, false, false);

            // Results 0 and 1 show the checking dialog and mark the check as user-started, and 2
            // shows the general failure notice. Any other value shows nothing, but the click is
            // still reported as handled.
            switch (ret) {
                case 0:
                case 1:
                    checkingUpdate = true;
                    showDialog(8);
                    break;

                case 2:
                    showDialog(11);
                    break;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Runs on every showing of ids 1 and 6, because the prepared dialog's message view is
            // only found after the dialog is created.
            case 1:
            case 6:
                // Need this to make hyperlinks appear as clickable
                TextView text = (TextView) ((AlertDialog) dialog)
                        .findViewById(android.R.id.message);
                text.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with VnoteManager under code 19 while it is in the foreground,
        // and onPause clears it.
        VnoteManager.getInstance().setActivity(this, 19);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This activity is registered for all three callback types, matching the interfaces it
        // implements.
        VnoteManager.getInstance().addUpgradeListener(this);
        VnoteManager.getInstance().addUpgradeStateListener(this);
        VnoteManager.getInstance().addUpgradeProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the listeners here balances onStart, so callbacks stop once the activity is no
        // longer visible.
        VnoteManager.getInstance().removeUpgradeListener(this);
        VnoteManager.getInstance().removeUpgradeStateListener(this);
        VnoteManager.getInstance().removeUpgradeProgressListener(this);
    }

}
