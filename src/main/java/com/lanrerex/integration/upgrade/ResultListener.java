/*
 * Callback passing an UpgradeInfo and an error code.
 */
package com.lanrerex.integration.upgrade;

public interface ResultListener {

    void onResult(UpgradeInfo pInfo, int pErr);
}
