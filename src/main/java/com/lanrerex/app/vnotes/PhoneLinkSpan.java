package com.lanrerex.app.vnotes;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Clickable span for phone numbers found in text.
*/
public final class PhoneLinkSpan extends ClickableSpan
{
    /** Listener to handle the click event. */
    private LinkClickListener listener;
    
    /** URL schemes of the link. */
    private String[] numbers;
    
    /** Transformed URL of the link. */
    private String url;
    
    private PhoneLinkSpan(LinkClickListener linkClickListener,  String[] phoneNumbers, String linkUrl)
    {
        this.listener = linkClickListener;
        this.numbers = phoneNumbers;
        this.url = linkUrl;
    }
    
    /**
     * A LinkMovementMethod is installed only when the view has none and links are clickable; an
     * existing one is left in place.
     */
    private final static void applyLinkMovement(TextView view)
    {
        // Sets the link movement method if linking is on.
        MovementMethod method = view.getMovementMethod();
        
        if ((method == null || !(method instanceof LinkMovementMethod))
                && view.getLinksClickable())
        {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    
    /** Makes telephone numbers into links */
    public static void linkify(TextView view, LinkClickListener onLinkClick)
    {
        CharSequence text = view.getText();
        
        // Check if it's already a spannable string.
        if (text instanceof Spannable)
        {
            if (addLinkSpans((Spannable) text, onLinkClick))
            {
                applyLinkMovement(view);
            }
        }
        else
        {
            // Plain text is copied into a SpannableString, and it is set back on the view only
            // when links were added.
            SpannableString link = SpannableString.valueOf(text);
            
            if (addLinkSpans(link, onLinkClick))
            {
                applyLinkMovement(view);
                view.setText(link);
            }
        }
    }
    
    /**
     * Sorts the links by start, longer first on ties, then drops overlaps pairwise. Contained
     * spans are removed, and of two partly overlapping spans the shorter one goes. Equal-length
     * partial overlaps are both kept.
     */
    private final static void removeOverlaps(ArrayList links)
    {
        // Sort ascending via the SpanRangeComparator.
        Collections.sort(links, new SpanRangeComparator());
        
        // Remove overlapping spans.
        for (int i = 0, total = links.size(); i < total - 1; )
        {
            LinkMatch current = (LinkMatch) links.get(i);
            LinkMatch next = (LinkMatch) links.get(i + 1);
            int index = -1;
            
            // If the current item continues beyond the start of the next.
            if (current.start <= next.start &&
                    current.end > next.start)
            {
                // If the next item is wholly contained within the current one.
                if (next.end <= current.end)
                {
                    // Remove from the group.
                    index = i + 1;
                }
                else
                {
                    // Remove the item with the smaller range.
                    if ((current.end - current.start) > (next.end - next.start))
                    {
                        index = i + 1;
                    }
                    else if ((current.end - current.start) < (next.end - next.start))
                    {
                        index = i;
                    }
                }
                
                if (index != -1)
                {
                    links.remove(index);
                    total--;
                    // The index is not advanced after a removal, so the item that shifts into
                    // place is compared again.
                    continue;
                }
            }
            
            // Nothing removed: onto the next one.
            i++;
        }
    }
    
    private final static void collectMatches(ArrayList links, Spannable text,
            Pattern pattern, String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter)
    {
        Matcher match = pattern.matcher(text);
        
        while (match.find())
        {
            int start = match.start();
            int end = match.end();
            
            // Without a match filter every match is accepted.
            boolean accepted = (matchFilter != null) ? matchFilter.acceptMatch(text, start, end) : true;
            
            if (accepted)
            {
                LinkMatch linkMatch = new LinkMatch();
                // A transform filter is required here; a null value would throw.
                linkMatch.url = transformFilter.transformUrl(match, match.group(0));
                linkMatch.uris = schemes;
                linkMatch.start = start;
                linkMatch.end = end;
                
                links.add(linkMatch);
            }
        }
    }
    
    /**
    * Replaces URL spans with phone number links. Returns true if links were found.
    */
    private static boolean addLinkSpans(Spannable text, LinkClickListener onLinkClick)
    {
        // Remove pre-defined URL spans.
        URLSpan[] old = text.getSpans(0, text.length(), URLSpan.class);
        
        // Every URLSpan is removed, including links that were not added by this class.
        for (int i = old.length - 1; i >= 0; i--)
        {
            text.removeSpan(old[i]);
        }
        
        ArrayList links = new ArrayList();
        
        // Each span carries the "tel:" scheme together with the URL produced by the platform
        // phone-number transform filter.
        final String[] schemes = {"tel:" };
        
        collectMatches(links, text, LinkPatterns.PHONE_NUMBERS, schemes,
                Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
        
        removeOverlaps(links);
        
        boolean linked = false;
        
        if (links.size() != 0)
        {
            linked = true;
            
            for (Iterator link = links.iterator(); link.hasNext(); )
            {
                LinkMatch linkMatch = (LinkMatch) link.next();
                ClickableSpan span = new PhoneLinkSpan(onLinkClick, linkMatch.uris, linkMatch.url);
                
                text.setSpan(span, linkMatch.start, linkMatch.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        
        return linked;
    }
    
    /** Fires a link click. */
    @Override
    public final void onClick(View view)
    {
        if (listener != null)
        {
            // Let the handler deal with the link.
            this.listener.onLinkClick(numbers, url);
        }
    }
}
