/*
 * Alert dialog that lets the user set the sender name. The constructor fills the edit field from
 * the saved preference_from_name value or, if there is none, from the formatted default address.
 * OK with a non-empty name stores it, tells VnoteManager when it changed and reports 0; OK with an
 * empty name reports 1; Cancel or a cancel event reports 2, each to the FromNameDialogListener.
 * FromNameTextWatcher enables the OK button only while the field has text, using the button
 * captured in onStart.
 */
package com.lanrerex.app.vnotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.vnotes.SetSenderNameRequest;
import com.lanrerex.vnotes.SetSenderNameResult;

public final class FromNameDialog
extends AlertDialog
implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
{
    private Context context;
    private EditText nameEdit;
    private View contentView;
    private TextView nameLabel;
    /**
     * OK button, set in onStart and null before that, which is why FromNameTextWatcher checks it.
     */
    Button okButton;

    /**
     * May be null; every report to it is guarded.
     */
    private FromNameDialogListener listener;

    public FromNameDialog(final Context ctx, final FromNameDialogListener listener)
    {
        super(ctx);
        this.context = ctx;
        this.listener = listener;
        this.contentView = LayoutInflater.from(ctx).inflate(R.layout.vnotes_from_name_dialog, null,
                false);

        nameEdit = (EditText) this.contentView.findViewById(R.id.fromNameEdit);
        nameEdit.setEms(20);
        // Added before the initial setText, so the watcher runs on that text while okButton is
        // still null and leaves the button untouched.
        nameEdit.addTextChangedListener(new FromNameTextWatcher(this));
        nameLabel = (TextView) this.contentView.findViewById(R.id.from_name_text);

        setView(this.contentView);
        setTitle(R.string.from_name_title_text);
        setButton(DialogInterface.BUTTON_POSITIVE,
                ctx.getString(R.string.dialog_button_ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                ctx.getString(R.string.dialog_button_cancel), this);
        setOnCancelListener(this);
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this.context);
        String nameStr = prefs.getString("preference_from_name", null);

        // A missing or empty saved name falls back to the default address, formatted as a phone
        // number.
        if (nameStr == null || nameStr.length() == 0)
        {
            nameStr = VnoteUtils.formatPhoneNumber(VnoteUtils.getDefaultAddress());
        }
        if (nameStr != null)
        {
            nameEdit.setText(nameStr);
        }
        final Editable edit = nameEdit.getText();
        if (edit != null)
        {
            // Puts the cursor after the prefilled text.
            nameEdit.setSelection(edit.length());
        }
    }

    public final void hideError()
    {
        if (nameLabel != null)
        {
            nameLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCancel(final DialogInterface dlg)
    {
        if (listener != null)
        {
            // A cancel event reports 2, the same code as the Cancel button.
            this.listener.onResult2(2);
        }
    }

    @Override
    public final void onClick(final DialogInterface dlg, final int which)
    {
        final String fromName = nameEdit.getText().toString();
        int result = 0;
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // The request metric is submitted for every OK press, before the name is checked.
                MetricRecord.submit(new SetSenderNameRequest(fromName));
                if (fromName != null
                        && fromName.length() > 0)
                {
                    final SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(this.context);
                    final String prevName = prefs
                            .getString("preference_from_name", "");
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("preference_from_name", fromName);
                    editor.commit();
                    // VnoteManager is told only when the name differs from the stored one; the
                    // preference is written either way.
                    if (!fromName.equals(prevName))
                    {
                        VnoteManager.setSubscriberName(fromName);
                    }
                    result = 0;
                    if (listener != null)
                    {
                        this.listener.onResult2(result);
                    }
                }
                else
                {
                    result = 1;
                    if (listener != null)
                    {
                        this.listener.onResult2(result);
                    }
                }
                // Only the OK path submits a result metric; Cancel reports to the listener alone.
                MetricRecord.submit(new SetSenderNameResult(result));
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                result = 2;
                if (listener != null)
                {
                    this.listener.onResult2(result);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Passes Back key-up to the default handling, which cancels the dialog, so onCancel reports
     * the cancel once.
     */
    @Override
    public final boolean onKeyUp(final int keycode, final KeyEvent event)
    {
        return super.onKeyUp(keycode, event);
    }

    @Override
    protected final void onStart()
    {
        super.onStart();
        // getButton is read here because the buttons exist only once the dialog has been created.
        okButton = getButton(DialogInterface.BUTTON_POSITIVE);
    }
}
