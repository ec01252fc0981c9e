/*
 * Receives the status code when an upgrade is stopped or its request ends through a status report.
 */
package com.lanrerex.integration.data;

public abstract interface UpgradeCallback
{
  public abstract void onFailed(int status);
}
