/*
 * Click handler for a multi-choice recipient dialog. It walks the list, joins the value of every
 * checked FieldHolder item into a comma-terminated string, appends that to the forward form's
 * recipient editor and dismisses the dialog.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class ForwardRecipientsListener
implements DialogInterface.OnClickListener
{
    final CM_VnoteForwardForm form;
    
    ForwardRecipientsListener(final CM_VnoteForwardForm forward_form)
    {
        this.form = forward_form;
    }
    
    @Override
    public final void onClick(final DialogInterface dlg, final int button_pressed)
    {
        final AlertDialog dialog = (AlertDialog)dlg;
        String recipients = null;
        
        if (dialog.getListView() != null)
        {
            SparseBooleanArray checked = null;
            checked = dialog.getListView().getCheckedItemPositions();
            recipients = "";
            final int count = dialog.getListView().getAdapter().getCount();
            
            for (int i = 0; i < count; i++)
            {
                // Each checked item adds its value plus a comma; for example, checked values a and
                // b give "a,b,".
                recipients = checked.get(i) ? recipients.concat(((FieldHolder) dialog.getListView().getAdapter().getItem(i)).value + ",") : recipients;
            }
            
            if (recipients != null)
            {
                final String str = this.form.recipientEditor.getText().toString();
                // Adds a separator first when the existing text does not already end in a comma,
                // so "x" becomes "x, a,b,".
                if (str.length() > 0 && !str.endsWith(", ") && !str.endsWith(","))
                {
                    this.form.recipientEditor.append(", ");
                }
                this.form.recipientEditor.append(new String(recipients));
            }
            dlg.dismiss();
        }
    }
}
