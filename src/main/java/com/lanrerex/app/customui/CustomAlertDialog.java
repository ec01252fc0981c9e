/*
 * Alert dialog that shows an inflated custom layout with a message, two checkbox labels, one
 * checkbox and four buttons. Callers fill the buttons through addButton or the setButton variants.
 * Each of these shows the button with its label, routes its clicks to this dialog and stores the
 * caller's listener in the field for that slot. onClick maps the clicked view back to its slot,
 * passes the slot's code to the stored listener, then dismisses. Message and checkbox labels are
 * written straight into the layout's views, and isCheckboxChecked reads the checkbox back.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public final class CustomAlertDialog extends AlertDialog implements android.view.View.OnClickListener
{
    /**
     * Button slots: button1 is positive, button2 neutral, button3 negative and button4 the extra
     * slot with code 1; each pairs with the listener field of the same role below.
     */
    CM_Button button1;
    CM_Button button2;
    CM_Button button3;
    CM_Button button4;
    CheckBox checkBox;
    Context context;
    View contentView;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener neutralListener;
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener extraListener;
    TextView messageView;
    TextView checkboxText;
    TextView secondCheckboxText;

    /**
     * Constructor
     */
    public CustomAlertDialog(Context c)
    {
        super(c);
        context = c;
        // The layout is inflated without a parent and handed to setView, so it fills the dialog's
        // custom view area; the lookups below search only this layout and give null for any id it
        // lacks.
        contentView = LayoutInflater.from(this.context).inflate(R.layout.vnotes_custom_dialog_layout, null, false);
        messageView = (TextView)contentView.findViewById(R.id.text);
        checkboxText = (TextView)contentView.findViewById(R.id.checkboxText1);
        secondCheckboxText = (TextView)contentView.findViewById(R.id.checkboxText2);
        button1 = (CM_Button)contentView.findViewById(R.id.button1);
        button2 = (CM_Button)contentView.findViewById(R.id.button2);
        button3 = (CM_Button)contentView.findViewById(R.id.button3);
        button4 = (CM_Button)contentView.findViewById(R.id.button4);
        checkBox = (CheckBox)contentView.findViewById(R.id.checkbox);
        setView(contentView);
    }

    private void configureNeutralButton(CharSequence charsequence, DialogInterface.OnClickListener onclicklistener, boolean flag)
    {
        // A null or empty label hides the button instead; the listener field then keeps whatever
        // was stored earlier, but a hidden button cannot deliver clicks to it.
        if(!TextUtils.isEmpty(charsequence) && button2 != null)
        {
            // The flag switches the background to the call-style drawable; CM_Button remaps only
            // the red drawable, so this id is applied as given.
            if(flag)
            {
                button2.setBackgroundResource(R.drawable.btn_call_htc);
            }
            button2.setVisibility(View.VISIBLE); 
            button2.setText(charsequence);
            // Clicks go to this dialog's onClick, which looks up the listener stored on the next
            // line.
            button2.setOnClickListener(this);
            neutralListener = onclicklistener;
        }
        else
        {
            button2.setVisibility(View.GONE);
        }
    }

    private void configureNegativeButton(CharSequence charsequence, DialogInterface.OnClickListener onclicklistener, boolean flag)
    {
        // Same steps as the neutral case, applied to button3 and negativeListener.
        if(!TextUtils.isEmpty(charsequence) && button3 != null)
        {
            if(flag)
            {
                button3.setBackgroundResource(R.drawable.btn_call_htc);
            }
            button3.setVisibility(View.VISIBLE);
            button3.setText(charsequence);
            button3.setOnClickListener(this);
            negativeListener = onclicklistener;
        }
        else
        {
            button3.setVisibility(View.GONE);
        }
    }

    /**
     * method that makes visible the "middle" panel of the dialog
     */
    public final void showMiddlePanel()
    {
        // Does nothing if the layout has no middle_panel view.
        ViewGroup viewgroup = (ViewGroup)contentView.findViewById(R.id.middle_panel);
        if(viewgroup != null)
        {
            viewgroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * method that helps adding one of the buttons: positive, neutral, negative or the extra one
     */
    public final void addButton(int i, CharSequence charsequence, DialogInterface.OnClickListener onclicklistener, boolean flag)
    {
        // The codes are DialogInterface's positive, negative and neutral buttons; 1 is the extra
        // button; other values do nothing.
        switch(i)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // Inline copy of the helpers' steps, applied to button1 and positiveListener.
                if(!TextUtils.isEmpty(charsequence) && button1 != null)
                {
                    if(flag)
                    {
                        button1.setBackgroundResource(R.drawable.btn_call_htc);
                    }
                    button1.setVisibility(View.VISIBLE);
                    button1.setText(charsequence);
                    button1.setOnClickListener(this);
                    positiveListener = onclicklistener;
                }
                else
                {
                    button1.setVisibility(View.GONE);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                configureNegativeButton(charsequence, onclicklistener, flag);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                configureNeutralButton(charsequence, onclicklistener, flag);
                break;
            // The platform button codes are negative (-1, -2, -3), so the extra slot's code 1
            // cannot collide with them.
            case 1:
                if(!TextUtils.isEmpty(charsequence) && button4 != null)
                {
                    if(flag)
                    {
                        button4.setBackgroundResource(R.drawable.btn_call_htc);
                    }
                    button4.setVisibility(View.VISIBLE);
                    button4.setText(charsequence);
                    button4.setOnClickListener(this);
                    extraListener = onclicklistener;
                }
                else
                {
                    button4.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * method of the setter for the checkbox dialog text
     */
    public final void setCheckboxText(String s)
    {
        if(checkboxText != null)
        {
            checkboxText.setText(s);
        }
    }

    /**
     * method of the setter for the second checkbox dialog text
     */
    public final void setSecondCheckboxText(String s)
    {
        if(secondCheckboxText != null)
        {
            secondCheckboxText.setText(s);
        }
    }

    /**
     * method that returns the status of the check box
     */
    public final boolean isCheckboxChecked()
    {
        // Stays false when the layout has no checkbox, so callers get unchecked rather than an
        // exception.
        boolean flag = false;
        if(checkBox != null)
        {
            flag = checkBox.isChecked();
        }
        return flag;
    }

    /**
     * UI reactive method
     */
    public final void onClick(View view)
    {
        // Each click reports the same code addButton used, then dismisses; a null listener only
        // dismisses.
        if(view == button1)
        {
            // The listener runs before dismiss, so it can still read isCheckboxChecked and the
            // other views while the dialog is showing.
            if(positiveListener != null) positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            dismiss();
        }
        else if(view == button2)
        {
            if(neutralListener != null) neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
            dismiss();
        }
        else if(view == button3)
        {
            if(negativeListener != null) negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            dismiss();
        }
        else if(view == button4)
        {
            if(extraListener != null) extraListener.onClick(this, 1);
            dismiss();
        }
    }

    /**
     * Overrides AlertDialog's setButton so that platform-style calls fill these custom buttons;
     * this path never applies the call-style background.
     */
    public final void setButton(int i, CharSequence charsequence, DialogInterface.OnClickListener onclicklistener)
    {
        addButton(i, charsequence, onclicklistener, false);
    }

    /**
     * Fills button2, the neutral slot, with the default background.
     */
    public final void setButton2(CharSequence charsequence, DialogInterface.OnClickListener onclicklistener)
    {
        configureNeutralButton(charsequence, onclicklistener, false);
    }

    /**
     * Fills button3, the negative slot, with the default background.
     */
    public final void setButton3(CharSequence charsequence, DialogInterface.OnClickListener onclicklistener)
    {
        configureNegativeButton(charsequence, onclicklistener, false);
    }

    /**
     * Overrides AlertDialog's setMessage to write into the custom layout's text view; if that view
     * is missing, the message is dropped.
     */
    public final void setMessage(CharSequence charsequence)
    {
        if(messageView != null)
        {
            messageView.setText(charsequence);
        }
    }
}
