package com.lanrerex.app.vnotes;

import java.util.Comparator;

/**
 * This will sort recipients by name, ignoring case.
 * Recipients without a name compare as equal.
 */
final class RecipientNameComparator implements Comparator
{
  private final CM_VnoteRecipientsForm form;


  RecipientNameComparator(CM_VnoteRecipientsForm f)
  {
    form = f;
  }


  /**
   * Compare 2 recipients by name
   */
  @Override
  public final int compare(Object a, Object b)
  {
    final Recipient recip1 = (Recipient) a;
    final Recipient recip2 = (Recipient) b;

    final String test1 = recip1.getName();
    final String test2 = recip2.getName();

    // Unnamed recipients compare as equal to each other and sort after every named recipient.
    if (test1 != null && test2 != null)
    {
      return test1.compareToIgnoreCase(test2);
    }

    return test1 == null ? (test2 == null ? 0 : 1) : -1;
  }
}
