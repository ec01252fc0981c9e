package com.lanrerex.auth;

/**
 * Class to combine a String name with an int value.
 */
public final class NamedInt
{
  public String name;
  public int value;

  public NamedInt(String name, int value)
  {
    this.name = name;
    this.value = value;
  }
}
