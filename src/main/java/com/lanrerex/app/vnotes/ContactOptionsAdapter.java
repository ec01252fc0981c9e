/*
 * Renders each FieldHolder in a checkable row: label as contact type, value as address, phone
 * numbers reformatted. Null items show an unknown-sender string, and any exception falls back to
 * the base adapter's row.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrerex.app.customui.CheckableFrameLayout;

import java.util.Vector;

/**
 * List adapter that shows each FieldHolder's title and sender, with formatted phone numbers.
 */
public final class ContactOptionsAdapter extends ArrayAdapter {
    /**
     * Layout resource handed to each new CheckableFrameLayout; set to the same resource given to
     * the superclass.
     */
    private int itemLayout;

   public ContactOptionsAdapter(Context context, Vector vector)
   {
      super(context, R.layout.vnotes_contact_options_list_item_checked, vector);
      itemLayout = R.layout.vnotes_contact_options_list_item_checked;
   }

       public final View getView(int position, View view, ViewGroup viewgroup)
       {
           View view1;
           try
           {
               // A non-FieldHolder item throws here and is caught below.
               FieldHolder notinfo = (FieldHolder) getItem(position);
               String s;
               String s1;
               Context context;
               if(notinfo != null)
                   s = notinfo.value;
               else
                   s = getContext().getResources().getString(R.string.unknown_sender);
               if(notinfo != null)
                   s1 = notinfo.label;
               else
                   s1 = getContext().getResources().getString(R.string.unknown_sender);
               context = getContext();
               if(view != null)
                   view1 = view;
               else
                   view1 = new CheckableFrameLayout(context, itemLayout);
               ((TextView) view1.findViewById(R.id.contactType)).setText(s1);
               // Only strings that PhoneNumberUtils accepts as a global number are reformatted;
               // other values, such as an email address, are shown unchanged.
               if(PhoneNumberUtils.isGlobalPhoneNumber(s))
                   s = VnoteUtils.formatPhoneNumber(s);
               ((TextView) view1.findViewById(R.id.address)).setText(s);
               return view1;
           }
           catch(Exception _ex)
           {
               // The base ArrayAdapter builds the row from the layout given to the constructor
               // instead.
               return super.getView(position, view, viewgroup);
           }
       }
}
