/*
 * Builds one list row per Recipient for a recipient list. getView reuses the recycled row or
 * creates one, either a CheckableFrameLayout or the inflated layout. It then fills in the name,
 * the address (phone numbers formatted), a type icon and, when the layout has a photo view and the
 * preference allows it, the contact photo. Any exception while binding falls back to
 * ArrayAdapter's own row for that item.
 */
package com.lanrerex.app.vnotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerex.app.customui.CheckableFrameLayout;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.InputValidator;

import java.util.Vector;

public final class RecipientAdapter extends ArrayAdapter
{
  private Context context;
  private LayoutInflater inflater;
  private boolean showContactIcon;
  private int layoutResId;
  private boolean useCustomView;


  /**
   * Create a new adapter for the given collection of recipients.
   *
   * @param ctx app context
   * @param resource layout resource
   * @param items collection of objects
   * @param showIcon flag used when choosing the contact type icon
   * @param customView true to use a custom view
   */
  public RecipientAdapter(Context ctx, Vector items, int resource,
      boolean showIcon, boolean customView)
  {
    // A text view id of 0 makes ArrayAdapter's default view treat the whole row layout as the
    // TextView; this matters only for the fallback in getView.
    super(ctx, resource, 0, items);
    context = ctx;
    layoutResId = resource;
    inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    showContactIcon = showIcon;
    useCustomView = customView;
  }


  @Override
  public final View getView(int pos, View convertView, ViewGroup parent)
  {
    View row = null;
    try
    {
      final Recipient recipient = (Recipient) getItem(pos);
      final int type = recipient.getType();
      final String address = recipient.getAddress();
      boolean isEmail = false;
      final String name = recipient.getName();
  
      // A recycled row keeps the values of the item it last showed, so every field below must be
      // set again on each call.
      if (convertView != null)
      {
        // Reuse an existing view
        row = convertView;
      }
      else if (useCustomView)
      {
        row = new CheckableFrameLayout(context, layoutResId);
      }
      else
      {
        row = inflater.inflate(layoutResId, parent, false);
      }

      // Fill in with relevant phone info
      ((TextView) row.findViewById(R.id.name)).setText(name);

      final TextView t = (TextView) row.findViewById(R.id.address);
      String addressFormatted = address;
      // A valid phone number is reformatted for display; an email keeps its raw text but sets
      // isEmail so the icon can differ; anything else is shown unchanged.
      if (InputValidator.isValidPhone(address))
      {
        addressFormatted = VnoteUtils.formatPhoneNumber(address);
      }
      else if (InputValidator.isValidEmail(address))
      {
        isEmail = true;
      }
      t.setText(addressFormatted);

      // Set the icon image representing the address type
      final ImageView icon = (ImageView) row.findViewById(R.id.contactTypeIcon);
      icon.setImageResource(
          VnoteUtils.getContactIconRes(type, showContactIcon, isEmail));

      // Layouts without a photo view skip the whole photo step.
      final ImageView photo = (ImageView) row.findViewById(R.id.photo);
      if (photo != null)
      {
        // The preference counts as true when it has never been set.
        if (PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("preference_show_contact_pictures", true))
        {
          final Uri uri = recipient.getUri();
          VnoteManager.getInstance();
          final Bitmap b =
            VnoteUtils.getContactPhoto(context, uri,
                VnoteManager.getResourceIdAttr(context, 91, R.drawable.user_avatar));
          // When no contact photo is found, the themed avatar resource is shown instead.
          if (b != null)
          {
            photo.setImageBitmap(b);
          }
          else
          {
            VnoteManager.getInstance();
            photo.setImageResource(
                VnoteManager.getResourceIdAttr(context, 91, R.drawable.user_avatar));
          }
          photo.setVisibility(View.VISIBLE);
        }
        else
        {
          // GONE removes the photo from the row layout, not just its image.
          photo.setVisibility(View.GONE);
        }
      }
    }
    catch (Exception e)
    {
      // A failure, such as an item that is not a Recipient or a layout missing a view, is logged.
      // The row then comes from ArrayAdapter's default binding.
      Logger.logInfo(6, "Failed to display recipient," +
          " Reason[" + e + "]");
      // Use the built-in toString implementation for the object instead
      row = super.getView(pos, convertView, parent);
    }

    return row;
  }
}
