/*
 * Hook that UpgradeFetcher calls once, then clears, after cancellation.
 */
package com.lanrerex.integration.upgrade;

public interface Cancelable {
    void cancel();
}
