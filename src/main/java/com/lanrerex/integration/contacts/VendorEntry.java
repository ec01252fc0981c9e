package com.lanrerex.integration.contacts;

/**
 * 
 * Used to identify a Vendor
 * 
 */
public final class VendorEntry 
{
  /**
   * Not referenced by the shown code; constructed only from within this package.
   */
  String vendor;
  int code;
  
  VendorEntry (String vendor, int code)
  {
    this.vendor =  vendor;
    this.code = code;
  }
}
