/*
 * Dialog button handler that saves the chosen shared line as the inbox filter. It maps the form's
 * checkedPosition to a line index, logs it, writes it under preference_inbox_filter in default
 * preferences and removes dialog 1.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrerex.integration.diagnostics.DebugLog;

final class SharedLinesSaveFilterClickListener implements android.content.DialogInterface.OnClickListener
{
    final CM_VnoteSharedPhoneLinesSettingsForm sharedLinesForm;
    
    SharedLinesSaveFilterClickListener(CM_VnoteSharedPhoneLinesSettingsForm form)
    {
        sharedLinesForm = form;
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // The click index is replaced by the line index mapped from checkedPosition, which
        // SharedLinesSelectClickListener last set.
        i = VnoteUtils.toLineIndex(sharedLinesForm.checkedPosition);
        DebugLog.logInfo(6, (new StringBuilder()).append("Filter Lock set to:  ").append(i).toString());
        SharedPreferences prefs = 
                PreferenceManager.getDefaultSharedPreferences(sharedLinesForm.getApplicationContext());
        android.content.SharedPreferences.Editor prefseditor = prefs.edit();
        prefseditor.putInt("preference_inbox_filter", i);
        // commit writes synchronously, so the value is stored before the dialog is removed and
        // later reads of the key, such as SharedLinesInboxFilterClickListener's, see it.
        prefseditor.commit();
        sharedLinesForm.removeDialog(1);
    }
}
