/*
 * UpgradeFetcher callbacks: onReady after setup, onFinished with stream or error.
 */
package com.lanrerex.integration.upgrade;

public interface FetchListener {
    void onReady();

    public void onFinished(ResponseStream rs, int errCode);
}
