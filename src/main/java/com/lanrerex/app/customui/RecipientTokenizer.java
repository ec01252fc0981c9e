/*
 * Comma tokenizer for the recipient field that also turns the field's text into Recipient objects
 * and comma-joined to: and cc: strings. Parsing is lazy: the text watcher sets dirty on each edit,
 * and each getter reparses the view's text only when dirty, otherwise returning the cached
 * results. Parsing strips spaces, parentheses and plus signs, then splits on commas and builds one
 * Recipient per token. It drops later tokens whose address matches an earlier one ignoring case,
 * and sorts the rest by type into the two strings.
 */
package com.lanrerex.app.customui;

import android.widget.MultiAutoCompleteTextView;

import com.lanrerex.app.vnotes.Recipient;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.util.StringUtil;

import java.util.StringTokenizer;
import java.util.Vector;

final class RecipientTokenizer extends MultiAutoCompleteTextView.CommaTokenizer
        implements MultiAutoCompleteTextView.Tokenizer
{

    final CM_RecipientEditor editor;
    /**
     * Set by RecipientTextWatcher on each edit and cleared at the start of each parse.
     */
    public boolean dirty;

    /**
     * Cached result of the last parse; getRecipients returns this same Vector, which the next
     * parse clears and refills.
     */
    private Vector recipients;

    // Comma-separated addresses for the to: and cc: fields.
    private String toText;
    private String ccText;

    private final MultiAutoCompleteTextView tv;

    public RecipientTokenizer(final CM_RecipientEditor editor,
            final MultiAutoCompleteTextView tv)
    {
        this.editor = editor;
        this.tv = tv;
        this.dirty = false;
        // The editor's flag starts false; parseRecipients sets it when it finds a type-0
        // recipient.
        editor.hasRawRecipient = false;
        this.recipients = new Vector();
        this.toText = new String();
        this.ccText = new String();
    }

    /**
     * Look for tokens and create recipient structures if necessary.
     * 
     * @param text
     *            (String) - the text to parse
     */
    private void parseRecipients(String text)
    {

        // Results are reset first, so null or empty text leaves the recipient list and both
        // strings empty.
        this.dirty = false;
        this.recipients.clear();
        this.toText = "";
        this.ccText = "";

        if (text == null)
        {
            return;
        }
        this.editor.hasRawRecipient = false;

        // clean out invalid chars
        String cleaned = StringUtil.removeChars(text, " ()+");

        // StringTokenizer skips empty tokens, so ",,a," yields the single token "a", and text made
        // only of commas yields none.
        StringTokenizer token = new StringTokenizer(cleaned, ",");

        String recipientText = new String();
        if (token.countTokens() == 0)
        {
            return;
        }
        boolean foundDupe = false;

        while (token.hasMoreTokens())
        {
            // The first spelling of an address is kept: for "a@x,A@X" only "a@x" stays.
            Recipient recipient = VnoteUtils.createAddressInfoFromText(token
                    .nextToken());

            // skip duplicates
            for (int i = 0; i < this.recipients.size(); i++)
            {

                Recipient target = (Recipient) this.recipients.get(i);
                // compare if the number matches
                if (recipient.getAddress().compareToIgnoreCase(target.getAddress()) == 0)
                {
                    recipient = null;
                    foundDupe = true;
                    break;
                }
            }

            if (recipient != null)
            {

                this.recipients.add(recipient);
            }
        }

        // Type 1 and type 0 recipients join toText and type 2 joins ccText, in input order; other
        // types stay in recipients but appear in neither string. For types 1, 2, 1 with display
        // texts A, B, C, toText is "A,C" and ccText is "B".
        for (int i = 0; i < this.recipients.size(); i++)
        {

            Recipient recipient = (Recipient) this.recipients.get(i);

            String displayText = recipient.getDisplayText();

            // type 1 goes to the to: list, 2 to the cc: list, 0 to the to: list
            // and flags the editor
            final int type = recipient.getType();
            if (type == 1)
            {
                if (this.toText.length() > 0)
                {
                    this.toText = this.toText.concat(",");
                }
                this.toText = this.toText.concat(displayText);
            }
            else if (type == 2)
            {
                if (this.ccText.length() > 0)
                {
                    this.ccText = this.ccText.concat(",");
                }
                this.ccText = this.ccText.concat(displayText);
            }
            else if (type == 0)
            {
                this.editor.hasRawRecipient = true;
                if (this.toText.length() > 0)
                {
                    this.toText = this.toText.concat(",");
                }
                this.toText = this.toText.concat(displayText);
            }
            if (foundDupe)
            {
                if (recipientText.length() > 0)
                {
                    recipientText = recipientText.concat(",");
                }
                recipientText = recipientText.concat(displayText);
            }
        }
    }

    public final Vector getRecipients()
    {
        // All three getters share this check, so whichever is called first after an edit does the
        // parse for the others.
        if (this.dirty == true)
        {
            this.parseRecipients(tv.getText().toString());
        }
        return this.recipients;
    }

    public final String getToText()
    {
        if (this.dirty == true)
        {
            this.parseRecipients(tv.getText().toString());
        }
        return this.toText;
    }

    public final String getCcText()
    {
        if (this.dirty == true)
        {
            this.parseRecipients(tv.getText().toString());
        }
        return this.ccText;
    }
}
