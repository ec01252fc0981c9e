/*
 * Pairs a phonebook variant number with the column projection that getInstance selects for it.
 */
package com.lanrerex.integration.contacts;

public final class ProjectionEntry
{
  public int pbType;
  public String[] columns;

  ProjectionEntry(int pb, String[] cols)
  {
    pbType = pb;
    columns = cols;
  }
}
