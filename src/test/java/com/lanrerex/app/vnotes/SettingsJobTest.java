package com.lanrerex.app.vnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Settings: a changed preference reaches what the app reads; the auto-forward address rule. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CM_App.class, "started", false);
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
}
