/*
 * Pairs a phonebook variant code with the extra column that variant uses, or null.
 */
package com.lanrerex.integration.contacts;

public final class EntryTypeEntry
{
  public int code;
  public String extraColumn;

  EntryTypeEntry(int code, String value)
  {
    this.code = code;
    extraColumn = value;
  }
}
