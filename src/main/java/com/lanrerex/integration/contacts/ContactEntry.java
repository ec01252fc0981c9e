/*
 * Mutable result that ContactsQuery.loadContact fills, clearing found first on each call.
 */
package com.lanrerex.integration.contacts;

import android.net.Uri;

public final class ContactEntry
{
  public String name = null;
  public String label = null;
  public Uri uri = null;
  public long contactId = 0L;
  public boolean found = false;
  public int type = 0;
  public int flags = 0;
}
