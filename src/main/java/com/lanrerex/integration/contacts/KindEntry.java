package com.lanrerex.integration.contacts;

/**
 * Pairs a device code with the column naming its phonebook; a null label means none.
 */
public final class KindEntry 
{
  public int type;
  public String label;
  public int kind;
  
  KindEntry (int type, String label) {
    this.type = type;
    this.label = label;
  }

  /**
   * Kind tables also give the kind number that the label stands for.
   */
  KindEntry (int type, String label, int kind) {
    this(type, label);
    this.kind = kind;
  }
}
