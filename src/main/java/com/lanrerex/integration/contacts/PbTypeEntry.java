/*
 * Pairs a config string with the variant number getInstance assigns on an exact match.
 */
package com.lanrerex.integration.contacts;

public final class PbTypeEntry
{
  public String name;
  public int value;

  PbTypeEntry(String name, int pbType)
  {
    this.name = name;
    value = pbType;
  }
}
