package com.lanrerex.integration.contacts;

/**
 * Pairs a device code with the column naming its phonebook; a null label means none.
 */
public final class KindEntry 
{
  public int type;
  public String label;
  
  KindEntry (int type, String label) {
    this.type = type;
    this.label = label;
  }
}
