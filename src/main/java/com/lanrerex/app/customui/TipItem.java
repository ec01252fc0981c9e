/*
 * Holder for one TipDialog page; showTip reads every field and hides each text or button whose
 * text is left null.
 */
package com.lanrerex.app.customui;

import android.view.View;

final class TipItem
{
   int iconResId;
   String aboveText;
   String belowText;
   String button1Text;
   View.OnClickListener button1Listener;
   String button2Text;
   View.OnClickListener button2Listener;
   String bottomText;
   String title;
}
