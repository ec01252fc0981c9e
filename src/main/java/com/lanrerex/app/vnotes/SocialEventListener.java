/*
 * Callbacks that SocialShareManager sends: event codes, errors with details, and completed
 * authorization.
 */
package com.lanrerex.app.vnotes;

public interface SocialEventListener {
   public void onEvent(int status);

   public void onError(int error, TwitterError twitterException);

   public void onAuthorized();
}
