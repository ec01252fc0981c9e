/*
 * Lists every line as a tappable entry and lets the user edit the tapped line's details in a text
 * dialog. populatePreferences builds one entry per line, showing the line's text as the title and
 * its formatted name as the summary. A tap stores the entry's position in selectedIndex and
 * requests dialog 1. The Activity builds that dialog once through onCreateDialog, then calls
 * onPrepareDialog before each showing, which fills it from selectedIndex. Save and cancel are
 * handled by FriendlyNamesSaveListener and FriendlyNamesNoopListener.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.lanrerex.app.customui.EditDialog;
import com.lanrerex.integration.app.CM_PreferenceForm;

public class CM_VnoteFriendlyNamesForm extends CM_PreferenceForm implements
        Preference.OnPreferenceClickListener {

    /**
     * Line index of the entry tapped last. onPreferenceClick writes it and onPrepareDialog reads
     * it. It stays -1 until the first tap, and dialog 1 is only requested after a tap has set it.
     */
    int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populatePreferences();
    }

    /**
     * Build and populate the preference list screen.
     */
    final void populatePreferences() {
        // Container for the categories
        PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(
                CM_VnoteFriendlyNamesForm.this);
        rootScreen.removeAll();
        int lineCount = VnoteUtils.getLineCount();

        // Assumes getLines() holds at least getLineCount() entries, in line order.
        for (int index = 0; index < lineCount; index++) {
            VnoteInfo vnote = (VnoteInfo) VnoteManager.getInstance().getLines().get(index);

            PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(
                    CM_VnoteFriendlyNamesForm.this);
            preferenceScreen.setTitle(vnote.text);
            // use the phone number as the summary
            preferenceScreen.setSummary(com.lanrerex.app.vnotes.VnoteUtils
                    .formatPhoneNumber(vnote.name));
            // Every entry shares this activity as its click listener. The tapped line is found
            // from the entry's order, which the root screen assigns in the sequence entries are
            // added, so the entry added at index 0 has order 0.
            preferenceScreen.setOnPreferenceClickListener(this);

            rootScreen.addPreference(preferenceScreen);
        }
        setPreferenceScreen(rootScreen);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // The Activity calls this only the first time dialog 1 is requested and then reuses
            // the result, so nothing line-specific belongs here. The title set below is replaced
            // in onPrepareDialog.
            case 1:
                EditDialog editDialog = new EditDialog(this);
                dialog = editDialog;
                editDialog.setTitle("blah");
                editDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(R.string.dialog_button_update),
                        new FriendlyNamesSaveListener(this));
                editDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                        getString(R.string.dialog_button_cancel),
                        new FriendlyNamesNoopListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceClickListener#
     * onPreferenceClick(android.preference.Preference)
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // get set selected line & call dialog
        selectedIndex = preference.getOrder();

        // call a dialog for text input........
        showDialog(1);
        return false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                // This runs before every showing, so the reused dialog gets the title, hint and
                // text of whichever line was tapped last.
                int line = selectedIndex;
                EditDialog editDialog = (EditDialog) dialog;
                editDialog.setTitle(VnoteUtils.getAddressForLine(line, true));
                String lineName = VnoteUtils.getLineName((Context) this, line);
                editDialog.setHint(lineName);
                editDialog.setText(VnoteUtils.getLineNumber(line));
                break;
            default:
                break;
        }
    }

}
