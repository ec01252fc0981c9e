package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerex.app.customui.ChoiceItem;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.vtt.VttServer;

import java.time.Duration;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.rest.VttRestStandIn;
import standin.upgrade.UpgradeServerStandIn;

/** Settings: a changed preference reaches what the app reads; the auto-forward address rule; the update check; subscribing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private static final String MDN = "5551234567";
    private Context context;
    private VttRestStandIn server;
    private ServiceController<CM_Service> service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (service != null) {
            Engine.stop(service);
            server.stop();
            ConfigHost.reset();
            // the plans, subscription and lifecycle state the app took from the replies
            VnoteManager.getCachedVttSubscription().reset();
            ReflectionHelpers.setStaticField(VnoteManager.class, "vttSubscription", null);
            ReflectionHelpers.setStaticField(VnoteManager.class, "capabilities", null);
            VnoteDialogManager.instance = null;
        }
        Engine.forgetStart();
        ReflectionHelpers.setStaticField(Logger.class, "logLevel", 5);
        ConfigStore.reset2();
    }

    @Test
    public void settingsScreenStoresTheDeleteModeThatDeletesRead() {
        CM_VnoteSettingsForm form = Robolectric.buildActivity(CM_VnoteSettingsForm.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListPreference delete = (ListPreference) form.findPreference("preference_inbox_delete_message");
        // as the list dialog does when the user picks "delete at once" (value 2)
        if (delete.getOnPreferenceChangeListener().onPreferenceChange(delete, "2")) {
            delete.setValue("2");
        }
        assertEquals(2, VnoteManager.getInstance().getDeleteMode());
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("preference_inbox_delete_message", null));
        VnoteManager.getInstance().setDeleteMessageMode(0);
    }

    @Test
    public void autoForwardRefusesAnInvalidAddressAndKeepsAValidOne() {
        Robolectric.buildActivity(CM_VnoteAutoForwardSettingsForm.class).setup().get();
        // no address yet: the form asks for one, with OK off until the text is an e-mail address
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = ask.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText address = ask.findViewById(R.id.toEmailEdit);
        assertFalse(ok.isEnabled());
        address.setText("ann at example");
        assertFalse(ok.isEnabled());
        address.setText("ann@mail.example");
        assertTrue(ok.isEnabled());
        ok.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ann@mail.example", VnoteManager.getArchiveEmail());
        assertTrue(VnoteManager.getArchiveMode() > 0);
    }

    @Test
    @Config(shadows = AndroidDialogs.class)
    public void updateScreenShowsTheStandInsNewerVersion() throws Exception {
        UpgradeServerStandIn server = new UpgradeServerStandIn();
        // a provisioned phone (number, NAI, MEID) whose upgrade server is the stand-in
        ConfigStore.getInstance().setString(1284, 0, server.url());
        ConfigStore.getInstance().setString(0, 0, "9135550100");
        ConfigStore.getInstance().setString(1, 0, "9135550100@vnotes.example");
        ConfigStore.getInstance().setString(18, 0, "A0000012345678");
        int[] v = CM_App.getVersionCodes();
        StringBuilder newer = new StringBuilder();
        for (int i = 0; i < v.length; i++)
            newer.append(i == 0 ? "" : ".").append(i == v.length - 1 ? v[i] + 1 : v[i]);
        server.publish(newer.toString(), null, "", new byte[0]);
        ServiceController<CM_Service> service = Engine.start();
        try {
            // Settings > Update opens the update screen, whose "check now" asks the stand-in
            CM_VnoteSettingsForm settings = Robolectric.buildActivity(CM_VnoteSettingsForm.class).setup().get();
            settings.onPreferenceClick(settings.findPreference("preference_upgrade"));
            Intent open = shadowOf(settings).getNextStartedActivity();
            CM_VnoteUpdateForm form = Robolectric.buildActivity(CM_VnoteUpdateForm.class, open).setup().get();
            form.onPreferenceClick(form.findPreference("preference_check_update_now"));
            AlertDialog shown = null;
            for (int i = 0; i < 200 && shown == null; i++) {
                // the service thread runs by itself; the screens' main looper is moved on as time passes
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing())
                    shown = (AlertDialog) latest;
            }
            TextView message = shown.findViewById(android.R.id.message);
            assertEquals("Version " + newer + " is available.", message.getText().toString());
        } finally {
            Engine.stop(service);
            server.stop();
        }
    }

    @Test
    public void planDialogListsTheServersPlansAndUnpaidSubscribeStaysUnsubscribed() throws Exception {
        server = VttServer.start(MDN);
        service = Engine.start();
        CM_Service.getHandler().post(() -> EventManager.getInstance().queueEvent(12, null, 0, 1));
        // the device's number is taken as activation completes; the engine's check of it (a timer,
        // 20 s later) starts the walk, which brings the plans and the unsubscribed status to the app
        CM_Service.getHandler().post(() -> ConfigStore.getInstance().syncIdentifiers());
        CM_Service.getHandler().post(() -> EventManager.getInstance().queueEvent(3735562, null, 0, 0));
        run(() -> DeviceCapabilities.getPlans().size() == 2 && VnoteManager.getCapabilities().getState() == 7);

        CM_VnoteSettingsForm form = Robolectric.buildActivity(CM_VnoteSettingsForm.class).setup().get();
        // a screen coming up holds the engine for its first 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Preference subscription = form.findPreference("preference_subscription");
        assertTrue(subscription.isEnabled());
        form.onPreferenceClick(subscription);
        ShadowLooper.idleMainLooper();
        AlertDialog plans = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = plans.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Basic", ((ChoiceItem) list.getItemAtPosition(0)).getTitle());
        assertEquals("Unlimited", ((ChoiceItem) list.getItemAtPosition(1)).getTitle());
        list.setItemChecked(1, true);
        plans.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the chosen plan's options, then the data consent the subscription asks for first
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unlimited options", shadowOf(options).getTitle().toString());
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the subscribe request is answered unpaid
        run(() -> server.subscriber(MDN).requestedPlan != -1 && VnoteManager.getCapabilities().getState() == 7);
        assertEquals(12, server.subscriber(MDN).requestedPlan);
        assertEquals(7, DeviceCapabilities.getSubscription().statusCode);
        assertFalse(DeviceCapabilities.isPaidPlan());
        // and the screen says why
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(R.string.dialog_title_vtt_error), shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString().contains("402"));
    }

    @Test
    public void lineNamesPreferenceOpensTheLineNamesScreen() {
        // a shared-lines build (product type 3) on a phone with one line
        VnoteManager.sharedLinesEnabled = true;
        Vector<VnoteInfo> lines = new Vector<>();
        lines.add(new VnoteInfo("9135550100", "Home"));
        ReflectionHelpers.setField(VnoteManager.getInstance(), "lineEntries", lines);
        try {
            CM_VnoteSharedPhoneLinesSettingsForm form =
                    Robolectric.buildActivity(CM_VnoteSharedPhoneLinesSettingsForm.class).setup().get();
            ShadowLooper.idleMainLooper();
            shadowOf(form.getListView()).performItemClick(0);
            Intent open = shadowOf(form).getNextStartedActivity();
            assertEquals(CM_VnoteFriendlyNamesForm.class.getName(), open.getComponent().getClassName());
            CM_VnoteFriendlyNamesForm names = Robolectric.buildActivity(CM_VnoteFriendlyNamesForm.class, open).setup().get();
            assertEquals("Home", names.getPreferenceScreen().getPreference(0).getTitle().toString());
        } finally {
            VnoteManager.sharedLinesEnabled = false;
        }
    }

    /** Runs the engine's loop and the main loop until done holds. */
    private static void run(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(CM_Service.getHandler().getLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.call());
    }
}
