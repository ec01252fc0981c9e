/*
 * Callback interface through which an implementer receives one address string.
 */
package com.lanrerex.app.vnotes;

public interface AddressCallback
{
    void onAddress(String address);
}
