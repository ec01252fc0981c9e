/*
 * Frame that inflates the given layout into itself and copies its checked state onto the
 * RadioButton with id radio_button, so a choice list can check a whole row. The inflated layout
 * must contain that button, since setChecked uses it unguarded.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.lanrerex.app.vnotes.R;

public final class CheckableLayout extends FrameLayout implements
      Checkable
{

   private boolean mChecked = false;
   private RadioButton radioButton;

   public CheckableLayout(Context context, int layoutId,
         LayoutInflater inflater)
   {
      super(context);

      inflater.inflate(layoutId, this, true);

      this.radioButton = (RadioButton) findViewById(R.id.radio_button);

   }

   @Override
   public final boolean isChecked()
   {
      return mChecked;
   }

   @Override
   public final void setChecked(boolean checked)
   {
      // The flag and the button change together, so the state the list queries and the radio
      // button it draws stay the same.
      mChecked = checked;
      this.radioButton.setChecked(mChecked);
   }

   @Override
   public final void toggle()
   {
      setChecked(!mChecked);
   }
}
