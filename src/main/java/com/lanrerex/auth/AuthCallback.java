/*
 * Declares the callbacks an authentication client gets: a parsed challenge, success, failure,
 * error and status codes, retry counts and a reset.
 */
package com.lanrerex.auth;

public interface AuthCallback {
    public void handleChallenge(ChallengeEntry challenge);

    public void onSuccess();

    public void onFailure();

    public void onError(int errorCode);

    public void onRetry(int retryCount);

    public void reset();

    public void onStatus(int ohNoStatusCode);

}
