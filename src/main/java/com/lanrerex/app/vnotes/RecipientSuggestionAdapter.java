/*
 * Supplies contact suggestions for a recipient field. For each typed filter it queries phone and
 * email contacts, merges them into one six-column cursor, renders each row with name, type label,
 * address and optional photo, and turns a picked row back into text. CursorAdapter filtering calls
 * runQueryOnBackgroundThread; newView and bindView fill the row layout.
 */
package com.lanrerex.app.vnotes;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class RecipientSuggestionAdapter extends CursorAdapter
	implements Filterable {

	private ContentResolver resolver;

	public RecipientSuggestionAdapter(Context context) {
		super(context, null);
		resolver = context.getContentResolver();
	}

	/**
	 * Row builders read these projections by index, so order matters; index 1 is the contact id in
	 * both.
	 */
	public static final String[] PHONE_PROJECTION = { Phone._ID, Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER, Phone.LABEL, Phone.DISPLAY_NAME };
	public static final String[] EMAIL_PROJECTION = { "_id", "contact_id", "data4", "display_name", "data1", "data2", "data3" };
	/**
	 * Merged schema read by position everywhere: index 0 carries the contact id, 5 the email
	 * address, empty for phone rows.
	 */
	private static final String[] RESULT_COLUMNS = { "_id", "type", "number", "label", "name", "email_address" };

	/**
	 * Returns null for a null constraint or when any step throws; otherwise one row per LEFT or
	 * RIGHT joiner result.
	 */
	public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		MatrixCursor result = null;

		if (constraint != null) {
			Cursor phones = null, emails = null;
			try {
				String filter = constraint.toString();

				// The filter is URI-encoded before being appended, so spaces or slashes do not
				// break the path.
				Uri itemUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(filter));
				phones = resolver.query(itemUri, PHONE_PROJECTION, null, null, Phone.TIMES_CONTACTED + " DESC," + Phone.DISPLAY_NAME);
				itemUri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(filter));
				emails = resolver.query(itemUri, EMAIL_PROJECTION, null, null, "times_contacted DESC,display_name");

				// The joiner pairs cursors by _id; a LEFT result reads the positioned phones row,
				// a RIGHT result the emails row.
				CursorJoiner joiner = new CursorJoiner(phones, new String[] { Phone._ID }, emails, new String[] { Email._ID });
				// 12 is only the initial row capacity; the cursor grows past it.
				result = new MatrixCursor(RESULT_COLUMNS, 12);
				for(CursorJoiner.Result joinerResult : joiner) {
					switch(joinerResult) {
					case LEFT:
						result.addRow(new String[] {
								phones.getString(1), // kContactId
								phones.getString(2), // kType
								phones.getString(3), // kNumber
								phones.getString(4), // kLabel
								phones.getString(5), // kName
								"" });
						break;

					case RIGHT:
						String contactId = emails.getString(1);
						String name = emails.getString(2);
						String email = emails.getString(4);
						String kType = emails.getString(5);
						String kLabel = emails.getString(6);
						String sortName = emails.getString(3);

						// Falls back to the display name at column 3 when the column-2 value is
						// empty or equals the address.
						if (TextUtils.isEmpty(name) || name.compareTo(email) == 0)
							name = sortName;

						result.addRow(new String[] {
								contactId, // kContactId
								kType, // kType
								"", // kNumber
								kLabel, // kLabel
								name, // kName
								email });
						break;
					}
				}

				if(phones != null && !phones.isClosed()) {
					phones.close();
					phones = null;
				}

				if (emails != null && !emails.isClosed()) {
					emails.close();
				}
			} catch (Exception ex) {
				// On failure both sources and the partial result are closed and null is returned
				// instead of a half-filled cursor.
				DebugLog.logError(23, "exception in " + ex, new Object[0]);

				if (phones != null && !phones.isClosed()) {
					phones.close();
				}

				if (emails != null && !emails.isClosed()) {
					emails.close();
				}

				if (result != null && !result.isClosed()) {
					result.close();
					result = null;
				}
			}
		}

		return result;
	}

	/**
	 * Text inserted when a suggestion is picked: the email if present, else the formatted number;
	 * a phone row (email "") yields VnoteUtils.formatPhoneNumber(number).
	 */
	public final CharSequence convertToString(Cursor cursor) {
		String message;
		String email = cursor.getString(5); // kEmail
		String number = cursor.getString(2); // kNumber

		if(TextUtils.isEmpty(email)) {
			message = VnoteUtils.formatPhoneNumber(number);
		} else {
			message = email;
		}

		return message;
	}

	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = (RelativeLayout)inflater.inflate(R.layout.recipient_list_item, parent, false);
		return view;
	}

	public final void bindView(View view, Context context, Cursor cursor) {
		TextView nameText = (TextView)view.findViewById(R.id.name);
		TextView typeText = (TextView)view.findViewById(R.id.type);
		TextView numberText = (TextView)view.findViewById(R.id.address);
		ImageView photo = (ImageView)view.findViewById(R.id.photo);

		String name = cursor.getString(4);
		String type = cursor.getString(1);
		String number = cursor.getString(2);
		String label = cursor.getString(3);
		String address = cursor.getString(5);
		int id = cursor.getInt(0);

		boolean hasPhones = !TextUtils.isEmpty(number);
		boolean hasEmails = !TextUtils.isEmpty(address);

		// Phone data wins when both are present; an empty name falls back to the number or
		// address.
		if(hasPhones) {
			nameText.setText(TextUtils.isEmpty(name) ? number : name);
			numberText.setText(number);

			CharSequence addrType = "";
			if (!TextUtils.isEmpty(type)) {
				// The type is stored as text and parsed back, e.g. "2" becomes 2, then turned into
				// the provider's type label together with the custom label.
				int typeInt = Integer.parseInt(type);
				addrType = Phone.getTypeLabel(context.getResources(), typeInt, label);
			}
			typeText.setText(addrType);
		} else if (hasEmails) {
			nameText.setText(TextUtils.isEmpty(name) ? address : name);
			numberText.setText(address);

			CharSequence addrType = "";
			if (!TextUtils.isEmpty(type)) {
				int typeInt = Integer.parseInt(type);
				addrType = Email.getTypeLabel(context.getResources(), typeInt, label);
			}
			typeText.setText(addrType);
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean showPictures = preferences.getBoolean("preference_show_contact_pictures", true);
		if(showPictures && (hasPhones || hasEmails)) {
			// Builds the contact URI from column 0; the unknown-picture drawable is used when no
			// bitmap comes back.
			Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
			Bitmap bitmap = VnoteUtils.getContactPhoto(context, contact, R.drawable.picture_unknown);
			if(bitmap != null)
				photo.setImageBitmap(bitmap);
			else
				photo.setImageResource(R.drawable.picture_unknown);
			photo.setVisibility(View.VISIBLE);
		} else {
			photo.setVisibility(View.GONE);
		}
	}

}
