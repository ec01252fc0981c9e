/*
 * Toast content view that inflates the custom_toast layout into itself and offers setters for its
 * title and message text. Each setter does nothing when the layout had no view with the matching
 * id, since the field was then left null.
 */
package com.lanrerex.app.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;

public final class CustomToastView extends RelativeLayout
{
   public CustomToastView(Context context)
   {
      super(context);
      
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      layoutInflater.inflate(R.layout.custom_toast, this, true); 
      this.titleView = (TextView) findViewById(R.id.title);
      this.messageView = (TextView) findViewById(R.id.message);
   }
   
   public final void setTitle(String title)
   {
      if (this.titleView != null)
         this.titleView.setText(title);
   }

   public final void setMessage(String message)
   {
      if (this.messageView != null)
         this.messageView.setText(message);
   }
   
   private TextView titleView;
   private TextView messageView;
}
