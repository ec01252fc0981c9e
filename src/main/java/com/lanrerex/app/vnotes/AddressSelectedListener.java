package com.lanrerex.app.vnotes;

/**
 * Callback for when an address is selected
 */
public interface AddressSelectedListener
{
  /**
   * Handle the given address
   *
   * @param address the selected address
   */
  void onAddressSelected(String address);
}
