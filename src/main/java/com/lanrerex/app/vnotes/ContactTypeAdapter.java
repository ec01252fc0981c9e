/*
 * List adapter that renders FieldHolder entries as checkable rows showing a type label and an
 * address, formatting the address as a phone number when it passes the global-number check. Rows
 * are reused through convertView, and any exception while binding falls back to the base
 * ArrayAdapter view.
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

public final class ContactTypeAdapter extends ArrayAdapter {
	public ContactTypeAdapter(Context context, Vector items) {
		super(context, R.layout.vnotes_contact_options_list_item_checked, items);
		this.layoutResId = R.layout.vnotes_contact_options_list_item_checked;
	}
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		try {
			FieldHolder holder = ((FieldHolder)this.getItem(position));
			String address;
			// A null item shows the unknown-sender text for both address and hint, and the
			// other-attribute text as its type.
			if(holder != null) {
				address = holder.value;
			}
			else {
				address = this.getContext().getResources().getString(R.string.unknown_sender);
			}
			
			String name;
			if(holder != null) {
				name = holder.hint;
			}
			else {
				name = this.getContext().getResources().getString(R.string.unknown_sender);
			}
			
			String type;
			if(holder != null) {
				type = holder.label;
			}
			else {
				type = this.getContext().getResources().getString(R.string.attribute_other);
			}
			
			Context context = this.getContext();
			if(convertView != null) {
				itemView = convertView;
			}
			else {
				// New rows are built from the checked list-item layout also passed to the super
				// constructor.
				itemView = new CheckableFrameLayout(context, this.layoutResId);
			}
			
			TextView typeView = (TextView)itemView.findViewById(R.id.contactType);
			// The label wins; the hint is shown only when the label is null.
			if(type != null) {
				typeView.setText(((CharSequence)type));
			}
			else {
				typeView.setText(((CharSequence)name));
			}
			
			TextView addressView = (TextView)itemView.findViewById(R.id.address);
			if(PhoneNumberUtils.isGlobalPhoneNumber(address)) {
				address = VnoteUtils.formatPhoneNumber(address);
			}
			
			addressView.setText(((CharSequence)address));
		}
		catch(Exception e) {
			itemView = super.getView(position, convertView, parent);
		}
		
		return itemView;
	}

	private int layoutResId;
}
