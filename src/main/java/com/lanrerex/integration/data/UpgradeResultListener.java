/*
 * Receives the single status code that ends an upgrade run started by checkAndUpgrade.
 */
package com.lanrerex.integration.data;

public abstract interface UpgradeResultListener
{
  public abstract void onResult(int result);
}
