/*
 * Save handler for the line-name edit dialog. It reads the typed name and falls back to
 * VnoteUtils.getLineName for the selected line when the field is blank. Only if a line exists at
 * form.selectedIndex does it save the name, reload the shared lines and repopulate the form's
 * preferences.
 */
package com.lanrerex.app.vnotes;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.lanrerex.app.customui.EditDialog;
import com.lanrerex.vnotes.VnotesService;

final class FriendlyNamesSaveListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteFriendlyNamesForm form;
    
    FriendlyNamesSaveListener(final CM_VnoteFriendlyNamesForm friendly_names_form)
    {
        this.form = friendly_names_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int button_pressed)
    {
        final EditText editText = ((EditDialog)dialog).getEditText();
        final VnoteInfo line = VnoteUtils.getLineInfo(form.selectedIndex);
        String lineName = editText.getText().toString();
        
        // An empty field is replaced by the name getLineName gives for this index.
        if (TextUtils.isEmpty(lineName))
        {
            lineName = VnoteUtils.getLineName(this.form.getApplicationContext(), this.form.selectedIndex);
        }
        
        if (line != null)
        {
            VnotesService.getInstance().saveLineName(form.selectedIndex, lineName);
            VnoteManager.getInstance().reloadSharedLines();
            form.populatePreferences();
        }
    }
}
