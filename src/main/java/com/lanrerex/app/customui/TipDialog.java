/*
 * Multi-page tip dialog: callers add tips with addTip, and show starts at the first one. showTip
 * fills the shared view from one tip: progress dots with the current one highlighted, the tip's
 * step image, its title or the dialog's default title, its texts and second button, and the prev
 * and next buttons. TipNextListener and TipPrevListener call showTip with the index next to
 * currentIndex. On the last tip, next shows doneText and, if set, runs the done listener. Callers
 * can replace the prev button's text and listener.
 */
package com.lanrerex.app.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;

import java.util.Vector;

public final class TipDialog extends AlertDialog
{
   private Context context;

   private View dialogView;
   private TextView bottomText;
   private TextView textAbove;
   private TextView textBelow;
   private String title;

   private Button firstButton;
   private Button secondButton;
   private Button prevButton;
   private Button nextButton;

   private View.OnClickListener nextListener;
   private View.OnClickListener doneListener = null;
   private String doneText;
   private String prevText = null;
   private View.OnClickListener prevListener = null; 

   /**
    * Ordered pages; a tip's position is both its page number and the slot of its progress dot.
    */
   Vector tips = new Vector();
   /**
    * Page on display, read by the next and prev listeners to choose the neighbouring tip.
    */
   int currentIndex = 0;

   private LinearLayout progressLayout;

   /**
    * Image views that a tip may reveal: showTip hides all of them, then shows the one whose id
    * equals the tip's iconResId, so that value is a view id inside this layout.
    */
   private int[] stepIds = { R.id.oobe_widget, R.id.oobe_themes,
         R.id.oobe_mailboxes, R.id.oobe_composing,
         R.id.oobe_inline_playback, R.id.oobe_multiselect, 
         R.id.oobe_premium,
         R.id.oobe_share_basic, R.id.oobe_share_premium,
         R.id.oobe_share_google };
   private ImageView[] stepViews = new ImageView[stepIds.length];

   public TipDialog(Context context)
   {
      super(context);
      this.context = context;
      // Label for the next button on the last tip until setDoneText replaces it.
      this.doneText = this.context
            .getString(R.string.dialog_tip_all_done);
      buildViews();
   }

   private void buildViews()
   {
      LayoutInflater factory = LayoutInflater.from(context);

      dialogView = factory.inflate(
            R.layout.vnotes_custom_tip_dialog, null, false);

      for (int i = 0; i < stepIds.length; i++)
      {
         stepViews[i] = (ImageView) dialogView.findViewById(stepIds[i]);
      }

      // Kept in a field so showTip can put it back on the next button after the last tip has
      // swapped in the done listener.
      this.nextListener = new TipNextListener(this);

      textAbove = (TextView) dialogView.findViewById(R.id.textAbove);
      textBelow = (TextView) dialogView.findViewById(R.id.textBelow);
      firstButton = (Button) dialogView.findViewById(R.id.button1);
      secondButton = (Button) dialogView.findViewById(R.id.button2);
      prevButton = (Button) dialogView.findViewById(R.id.prevTip);
      // Default prev handler; showTip replaces it when setPrevListener has supplied one.
      prevButton.setOnClickListener(new TipPrevListener(this));
      nextButton = (Button) dialogView.findViewById(R.id.nextTip);
      nextButton.setOnClickListener(nextListener);
      bottomText = (TextView) dialogView.findViewById(R.id.textBottom);

      progressLayout = (LinearLayout) dialogView
            .findViewById(R.id.tipProgress);

      setView(dialogView, 0, 0, 0, -5);
   }

   /**
    * index must be within the added tips; tips.get throws otherwise, so at least one tip has to be
    * added before show.
    */
   void showTip(int index)
   {
      
      //update the progress bar here
	   progressLayout.removeAllViews();
	   // The progress row is rebuilt on every call: with 5 tips and index 2 the dots read off,
	   // off, on, off, off.
	   for (int i=0; i<index; i++)
	   {
	      ImageView progBar = new ImageView(this.context);
         progBar.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
         progBar.setPadding(3, 0, 3, 0);
         VnoteManager.getInstance();
         progBar.setImageResource(VnoteManager.getResourceIdAttr(this.context, 152, R.drawable.oobe_step_off));
         progressLayout.addView(progBar, i);
		}

		ImageView progBar = new ImageView(this.context);
      progBar.setLayoutParams(new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT,
               LinearLayout.LayoutParams.WRAP_CONTENT));
         progBar.setPadding(3, 0, 3, 0);
         VnoteManager.getInstance();
         progBar
               .setImageResource(VnoteManager.getResourceIdAttr(this.context,
                     151, R.drawable.oobe_step_on));
         progressLayout.addView(progBar, index);

		for (int i=index+1; i<tips.size(); i++)
		{
			ImageView progBar1 = new ImageView(this.context);
			progBar1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
         progBar1.setPadding(3, 0, 3, 0);
         VnoteManager.getInstance();
         progBar1.setImageResource(VnoteManager.getResourceIdAttr(
               this.context, 152,
               R.drawable.oobe_step_off));
			progressLayout.addView(progBar1, i);
		}
	   // A single tip gets no progress row.
	   if (tips.size() == 1) {
	      progressLayout.removeAllViews();
      }

      this.currentIndex = index;
		TipItem tip = (TipItem) tips.get(index);
		// Both buttons and the next label are reset on each call, because the previous tip may
		// have hidden them or changed their text.
		this.nextButton.setVisibility(View.VISIBLE);
      this.prevButton.setVisibility(View.VISIBLE);
      this.nextButton.setText(this.context.getString(R.string.dialog_tip_next_tip));
      if (this.prevText != null)
      {
         this.prevButton.setText(this.prevText);
      }
      if (this.prevListener != null)
      {
		   this.prevButton.setOnClickListener(prevListener);
      }
		// INVISIBLE keeps the prev button's space on the first tip, so the next button does not
		// shift.
		if (index == 0)
		{
			this.prevButton.setVisibility(View.INVISIBLE);
			this.nextButton.setVisibility(View.VISIBLE);
			this.nextButton.setOnClickListener(nextListener);
		}
		// Without a done listener, the next button keeps nextListener, and TipNextListener
		// dismisses the dialog when stepping past the last tip.
		if (index == tips.size()-1)
		{
		   this.prevButton.setVisibility(View.VISIBLE);
			this.nextButton.setText(this.doneText);
			if (this.doneListener != null)
			   this.nextButton.setOnClickListener(doneListener);
		}
		else
		{
			this.nextButton.setOnClickListener(nextListener);
		}

		for (int i = 0; i < stepViews.length; i++)
		{
			stepViews[i].setVisibility(View.GONE);
		}

		// Zero or a negative value shows no step image.
		if (tip.iconResId > 0)
		{
			((ImageView) dialogView.findViewById(tip.iconResId))
					.setVisibility(View.VISIBLE);
		}
      // setTitle here goes through this class's override, so when no title was set before, the
      // first tip title shown becomes the fallback for later title-less tips.
      if (tip.title != null)
      {
         setTitle(((TipItem)tips.get(index)).title);
      }
      else
      {
         setTitle(this.title);
      }
		if (tip.aboveText != null)
		{
			this.textAbove.setVisibility(View.VISIBLE);
			// The above and below texts are read as HTML; bottomText is set as plain text.
			this.textAbove.setText(Html.fromHtml(tip.aboveText));
		}
		else
		{
			this.textAbove.setVisibility(View.GONE);
		}
		if (tip.belowText != null)
		{
			this.textBelow.setVisibility(View.VISIBLE);
			this.textBelow.setText(Html.fromHtml(tip.belowText));
		}
		else
		{
			this.textBelow.setVisibility(View.GONE);
		}
		if (tip.button1Text != null)
		{
			this.firstButton.setVisibility(View.VISIBLE);
			this.firstButton.setText(tip.button1Text);
		}
		else
		{
			this.firstButton.setVisibility(View.GONE);
		}
		// Button listeners are cleared when a tip has none, so one tip's handler never carries
		// over to the next.
		if (tip.button1Listener != null)
		{
			this.firstButton.setOnClickListener(tip.button1Listener);
		}
		else
		{
			this.firstButton.setOnClickListener(null);
		}
		if (tip.button2Text != null)
		{
			this.secondButton.setVisibility(View.VISIBLE);
			this.secondButton.setText(tip.button2Text);
		}
		else
		{
			this.secondButton.setVisibility(View.GONE);
		}
		if (tip.button2Listener != null)
		{
			this.secondButton.setOnClickListener(tip.button2Listener);
		}
		else
		{
			this.secondButton.setOnClickListener(null);
		}
		if (tip.bottomText != null)
		{
			this.bottomText.setVisibility(View.VISIBLE);
			this.bottomText.setText(tip.bottomText);
		}
		else
		{
			this.bottomText.setVisibility(View.GONE);
		}
   }

   public final void setDoneListener(View.OnClickListener listener)
   {
      this.doneListener = listener;
   }

   public final void setDoneText(String label)
   {
      this.doneText = label;
   }

   /**
    * Short form: the bottomText argument becomes the text below the image, and there is no above
    * text and no second button.
    */
   public final void addTip(String title, int iconResId, String bottomText)
   {
      this.addTip(title, iconResId, null, bottomText, null, null, null);
   }

   /**
    * bottomText fills belowText, while onlyTipText fills the field shown in the bottom text view.
    * The first button's text is always null, so addTip never shows it.
    */
   public final void addTip(String title, int iconResId, String aboveText,
         String bottomText, String secondButtonText,
         View.OnClickListener secondListener, String onlyTipText)
   {
		TipItem tip = new TipItem();
		tip.iconResId = iconResId;
		tip.aboveText = aboveText;
		tip.belowText = bottomText;
		tip.button1Text = null;
		tip.button1Listener = null;
		tip.button2Text = secondButtonText;
		tip.button2Listener = secondListener;
		tip.bottomText = onlyTipText;
      tip.title = title;
		
		tips.add(tip);
   }

   public final void setPrevListener(View.OnClickListener listener)
   {
      this.prevListener = listener;
   }
   
   public final void setPrevText(String buttonText)
   {
      this.prevText = buttonText;
   }

   @Override
   public final void setTitle(int titleId)
   {
      super.setTitle(titleId);
      // Only the first title given becomes the dialog's fallback title; later calls change the
      // displayed title but not the fallback.
      if (this.title == null)
      {
         this.title = this.context.getString(titleId);
      }
   }

   @Override
   public final void setTitle(CharSequence title)
   {
      super.setTitle(title);
      if (this.title == null)
      {
         // Stored as a plain String; styling from a Spanned or other CharSequence is dropped.
         this.title = (title == null) ? null : title.toString();
      }
   }

   @Override
   public final void show()
   {
      // Each show restarts at the first tip, whatever page was open when the dialog was last
      // dismissed.
      this.currentIndex = 0;
		showTip(this.currentIndex);
      super.show();
   }
}
