package com.lanrerex.app.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;

import java.util.Vector;

public class CM_RecipientEditor extends MultiAutoCompleteTextView implements View.OnKeyListener
{
	/** We need the tokenizer later on, so cache it. */
	RecipientTokenizer tokenizer;

	/** Set when changes in the recipient field should not be accepted. */
	boolean ignoreChanges;

	/** Set by the tokenizer while the field holds an address that is neither a number nor an e-mail. */
	boolean hasRawRecipient;

	public CM_RecipientEditor(Context c, AttributeSet as)
	{
		// The platform autocomplete style is passed explicitly because the two-argument
		// constructor would not apply it.
		super(c, as, android.R.attr.autoCompleteTextViewStyle);
		// The tokenizer is kept so the getters below can read the parsed recipients from it.
		tokenizer = new RecipientTokenizer(this, this);
		this.setTokenizer(tokenizer);
		this.setOnKeyListener(this);
		this.addTextChangedListener(new RecipientTextWatcher(this));
	}

	/**
	 * Getter method that provides the TO addresses.
	 * @return string representing the TO addresses.
	 */
	public final String getRecipientText()
	{
		return this.tokenizer.getToText();
	}

	/**
	 * Getter method that provides the CC addresses.
	 * @return string representing the CC addresses.
	 */
	public final String getRecipientAddresses()
	{
		return this.tokenizer.getCcText();
	}

	/**
	 * Getter method that provides the vector of recipients for this view.
	 * @return Vector holding the recipients.
	 */
	public final Vector getRecipientList()
	{
		return this.tokenizer.getRecipients();
	}

	/**
	 * This method decides if the change made by the user should be allowed into the textview.
	 * @return boolean value representing the verdict about allowing the change.
	 */
	public final boolean isTextChangeAllowed()
	{
		return !this.ignoreChanges;
	}

	/**
	 * True when the tokenizer left no raw, unparsed recipient text behind.
	 */
	public final boolean hasValidRecipients()
	{
		return !this.hasRawRecipient;
	}

	protected void onCreateContextMenu(ContextMenu menu)
	{
		super.onCreateContextMenu(menu);

		int len = VnoteManager.getInstance().getRecentList().size();
		if(len > 0)
		{
			// An arbitrary id, large enough not to clash with items the superclass menu adds.
			final int recentId = 100000;

			menu.add(0, recentId, 0, R.string.menu_recent_list);

			// If the recent-list item is the only entry, its action runs at once and the menu
			// closes instead of showing one choice.
			if(menu.size() == 1)
			{
				CM_RecipientEditor.this.cancelLongPress();
				menu.performIdentifierAction(recentId, 0);
				menu.removeItem(recentId);
				menu.close();
			}
		}

	}
	
	/**
	 * Returning false lets every key continue to normal handling.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		return false;
	}
}
