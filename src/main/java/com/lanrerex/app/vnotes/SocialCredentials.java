/*
 * Holds the Twitter token, its secret and the screen name, each starting as an empty string.
 */
package com.lanrerex.app.vnotes;

public final class SocialCredentials {
   protected String token = "";
   protected String tokenSecret = "";
   protected String screenName = "";
}
