package com.lanrerex.integration.contacts;

/**
 * 
 * Representation of a Device Model.
 * Used to determine supported projection of a contact data provider
 * 
 */
public final class DeviceModel 
{
  /**
   * Matched against pbType in ProjectionEntry and type in KindEntry.
   */
  public int code;
  /**
   * Compared exactly to the configured model string.
   */
  public String model;
  
  DeviceModel (String model, int code) 
  {
    this.model = model;
    this.code = code;
  }
}
