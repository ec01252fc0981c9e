/*
 * Adds clickable spans for phone numbers, web URLs and text matched by the addresses pattern to a
 * TextView, and reports each click to an OnLinkClickListener. Each mask is a separate pass. In a
 * pass, matches come from the regular expressions in LinkPatterns and are normalised to a URL with
 * a scheme. They are then sorted and pruned so that no two overlap, and are set as LinkSpan
 * objects that replace any URLSpan in the same range. Text that is not Spannable is copied, then
 * set back on the view. The view gets LinkMovementMethod so that taps reach the spans.
 */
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
 * LinkSpan - class to scan part of text and set interest spans(clickable).
 *
 */
public final class LinkSpan extends ClickableSpan {

  /**
   * Scheme list, normalised URL and creating mask, all passed unchanged to the listener on click.
   */
  private String[] urls;
  private String url;
  private int type;
  private OnLinkClickListener listener;

  private LinkSpan(OnLinkClickListener listener, String[] urls, String url, int type) {
    this.listener = listener;
    this.urls = urls;
    this.url = url;
    this.type = type;
  }

  /**
   * Installs LinkMovementMethod only when the view lacks one and its linksClickable flag is set;
   * without it, taps would not reach onClick.
   */
  private static final void ensureLinkMovement(TextView viewBlock) {
    MovementMethod currentMovement = viewBlock.getMovementMethod();
    if ((currentMovement == null) || !(currentMovement instanceof LinkMovementMethod)) {
      if (viewBlock.getLinksClickable()) {
        viewBlock.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  /**
   * Adds clickable phone number, web URL and address links to the view.
   */
  public static void addLinks(TextView viewBlock, OnLinkClickListener listener) {
    // Each call is its own pass over the current text. Overlaps are pruned only within a pass, so
    // a later pass can lay spans over earlier LinkSpans, though it still removes URLSpans under
    // its own ranges.
    addLinksToView(viewBlock, Linkify.PHONE_NUMBERS, listener);
    addLinksToView(viewBlock, Linkify.WEB_URLS, listener);
    // addresses
    addLinksToView(viewBlock, 16, listener);
  }

  private static final void applySpan(LinkSpec link, Spannable s,
                                      OnLinkClickListener listener, int type) {

    LinkSpan spanNew = new LinkSpan(listener, link.schemes, link.url, type);

    // Removing URLSpans already covering the range leaves the new span as the only click handler
    // there.
    ClickableSpan[] old = s.getSpans(link.start, link.end, URLSpan.class);
    for (int i = old.length - 1; i >= 0; i--) {
      s.removeSpan(old[i]);
    }
    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
    s.setSpan(spanNew, link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  /**
   * After sorting by start, with the longer span first on equal starts, each adjacent pair is
   * compared. A span lying fully inside its predecessor is dropped. Of two spans that partly
   * overlap, the shorter is dropped; if both are the same length, both stay. For example, [0,10)
   * and [5,12) have lengths 10 and 7, so [5,12) goes. After a removal i does not advance, so the
   * surviving span meets its new neighbour.
   */
  private static final void removeOverlaps(ArrayList links) {
    Collections.sort(links, new SpanComparator());
    int len = links.size();
    int i = 0;
    while (i < len - 1) {
      LinkSpec current = (LinkSpec) links.get(i);
      LinkSpec next = (LinkSpec) links.get(i + 1);
      int remove = -1;

      if ((current.start <= next.start) && (current.end > next.start)) {
        if (next.end <= current.end) {
          remove = i + 1;
        } else if (current.end - current.start > next.end - next.start) {
          remove = i + 1;
        } else if (current.end - current.start < next.end - next.start) {
          remove = i;
        }
        if (remove != -1) {
          links.remove(remove);
          len--;
          continue;
        }
      }

      i++;
    }
  }

  private static final void gatherMatches(ArrayList links, Spannable s,
                                          Pattern pattern, String[] schemes,
                                          Linkify.MatchFilter matchFilter,
                                          Linkify.TransformFilter transformFilter) {
    Matcher m = pattern.matcher(s);

    while (m.find()) {
      int start = m.start();
      int end = m.end();

      // Matches that the filter rejects are skipped and produce no span.
      if ((matchFilter == null) || matchFilter.acceptMatch(s, start, end)) {
        LinkSpec spec = new LinkSpec();
        String url = m.group(0);

        if (transformFilter == null) {
          boolean hasPrefix = false;

          for (int i = 0; i < schemes.length; i++) {
            if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
              hasPrefix = true;

              if (!url.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
                url = schemes[i] + url.substring(schemes[i].length());
              }

              break;
            }
          }

          if (!hasPrefix) {
            url = schemes[0] + url;
          }
        } else {
          // The filter's result is used as the URL without adding any scheme.
          url = transformFilter.transformUrl(m, url);
        }

        spec.url = url;
        spec.schemes = schemes;
        spec.start = start;
        spec.end = end;
        links.add(spec);
      }
    }
  }

  private static boolean addLinksToSpannable(Spannable text, int mask,
                                             OnLinkClickListener listener) {
    // A zero mask returns false without scanning.
    if (mask == 0) {
      return false;
    }

    ArrayList links = new ArrayList();

    if ((mask & Linkify.WEB_URLS) != 0) {
      gatherMatches(links, text, LinkPatterns.WEB_URL,
              new String[]{"http://", "https://", "rtsp://"},
              Linkify.sUrlMatchFilter, null);
    }
    // addresses
    if ((mask & 0x10) != 0) {
      gatherMatches(links, text, LinkPatterns.MAP_ADDRESSES,
              new String[]{""}, null, null);
    }
    if ((mask & Linkify.PHONE_NUMBERS) != 0) {
      gatherMatches(links, text, LinkPatterns.PHONE_NUMBERS,
              new String[]{"tel:"},
              Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
    }

    // Pruning covers all the matches gathered for this mask, whichever patterns found them.
    removeOverlaps(links);

    // When nothing matched, the text and the movement method are left untouched.
    if (links.size() == 0) {
      return false;
    }

    for (Iterator i = links.iterator(); i.hasNext();) {
      LinkSpec link = (LinkSpec) i.next();

      // The whole mask is stored as the span's type, so the listener can tell which pass made it.
      applySpan(link, text, listener, mask);
    }

    return true;
  }

  private static boolean addLinksToView(TextView viewBlock, int mask,
                                        OnLinkClickListener listener) {
    if (mask == 0) {
      return false;
    }

    CharSequence t = viewBlock.getText();

    // Spannable text is edited in place. Other text is copied and set back only when at least one
    // link was added.
    if (t instanceof Spannable) {
      if (addLinksToSpannable((Spannable) t, mask, listener)) {
        ensureLinkMovement(viewBlock);

        return true;
      }

      return false;
    } else {
      SpannableString s = SpannableString.valueOf(t);

      if (addLinksToSpannable(s, mask, listener)) {
        ensureLinkMovement(viewBlock);
        viewBlock.setText(s);

        return true;
      }

      return false;
    }
  }

  /*
   * @see android.text.style.ClickableSpan#onClick(android.view.View)
   */
  @Override
  public final void onClick(View widget) {
    // With a null listener a click does nothing.
    if (listener != null) {
      listener.onLinkClick(urls, url, type);
    }
  }
}
