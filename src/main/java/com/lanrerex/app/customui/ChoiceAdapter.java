/*
 * Adapter that draws each ChoiceItem as a checkable row with an optional icon, title and
 * description, for single-choice dialog lists. getView reuses a recycled row or builds a
 * CheckableLayout around the item layout. It then shows or hides each part depending on whether
 * the item supplies it. Disabled items lose their radio button and report not enabled, so the list
 * does not act on taps on them.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

import java.util.Vector;

public final class ChoiceAdapter extends ArrayAdapter
{
   private Context context;
   private LayoutInflater inflater;
   private boolean multiline;
   private int layoutId;

   public ChoiceAdapter(Context context, Vector choices)
   {
      super(context, R.layout.muliti_line_choice_list_item, 0, choices);
      this.multiline = false;
      this.layoutId = R.layout.muliti_line_choice_list_item;

      this.context = context;
      this.inflater = LayoutInflater.from(context);

      // The constructor leaves multiline true, so new rows are CheckableLayouts and the
      // description view is always looked up and filled.
      this.multiline = true;
   }

   @Override
   public final View getView(int pos, View convertView, ViewGroup arg2)
   {

      View view = null;
      try
      {
         ChoiceItem item = (ChoiceItem) this.getItem(pos);
         if (convertView != null)
         {
            // Recycled rows keep the visibility left by their last item, which is why every part
            // below is set to VISIBLE or GONE explicitly.
            view = convertView;
         }
         else
         {
            if (this.multiline)
            {
               view = new CheckableLayout(this.context, this.layoutId,
                     this.inflater);
            }
            else
            {
               view = this.inflater.inflate(R.layout.single_line_choice_list_item, null, false);
            }
         }
         boolean icon = false;
         boolean title = false;
         boolean subtitle = false;
         boolean desc = false;

         ImageView choiceIcon = (ImageView) view.findViewById(R.id.choice_icon);

         TextView choiceTitle = (TextView) view.findViewById(R.id.choice_title);

         TextView choiceSubTitle = null;
         if (this.layoutId == R.layout.multi_line_choice_pref_settings_list_item)
         {
            choiceSubTitle = (TextView) view
                  .findViewById(R.id.choice_sub_title);
         }
         TextView choiceDescription = null;
         if (this.multiline)
         {
            choiceDescription = (TextView) view
                  .findViewById(R.id.choice_description);
         }

         // An icon resource of -1 means no icon; both ChoiceItem constructors set it.
         if (item.getIconRes() != -1)
         {
            icon = true;
         }
         if (!TextUtils.isEmpty(item.getTitle()))
         {
            title = true;
         }

         if (this.layoutId == R.layout.multi_line_choice_pref_settings_list_item)
         {
            if (!TextUtils.isEmpty(item.getSubtitle()))
            {
               subtitle = true;
            }
         }
         if (!TextUtils.isEmpty(item.getDescription()))
         {
            desc = true;
         }

         choiceIcon.setVisibility(icon ? View.VISIBLE : View.GONE);
         choiceTitle.setVisibility(title ? View.VISIBLE : View.GONE);
         if (this.layoutId == R.layout.multi_line_choice_pref_settings_list_item)
         {
            choiceSubTitle.setVisibility(subtitle ? View.VISIBLE : View.GONE);
         }
         if (this.multiline)
         {
            choiceDescription.setVisibility(desc ? View.VISIBLE : View.GONE);
            // A disabled item hides its radio button, and an enabled one sets it back to VISIBLE
            // because the recycled row may have hidden it.
            if (!item.isEnabled())
            {
               view.findViewById(R.id.radio_button).setVisibility(View.GONE);
            }
            else
            {
               view.findViewById(R.id.radio_button).setVisibility(View.VISIBLE);
            }
         }

         if (icon)
         {
            choiceIcon.setImageResource(item.getIconRes());
         }
         choiceTitle.setText(item.getTitle());
         if (this.layoutId == R.layout.multi_line_choice_pref_settings_list_item)
         {
            choiceSubTitle.setText(item.getSubtitle());
         }
         if (this.multiline)
         {
            choiceDescription.setText(item.getDescription());
         }
      }
      catch (Exception e)
      {
         // Any failure while filling the row, such as a non-ChoiceItem element or a missing view,
         // falls back to ArrayAdapter's own view for that position.
         view = super.getView(pos, convertView, arg2);
      }

      return view;
   }

   @Override
   public final boolean isEnabled(int position)
   {
      // Rows whose item is null or disabled report not enabled, so the list ignores taps on them
      // and they cannot become checked.
      ChoiceItem item = (ChoiceItem) this.getItem(position);
      return item != null && item.isEnabled();
   }

}
