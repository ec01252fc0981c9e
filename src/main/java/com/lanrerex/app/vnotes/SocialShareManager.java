/*
 * Central point for sharing text to Twitter and Facebook and for reporting the outcome to
 * registered listeners. One lazily created instance holds the Twitter client, the pending request
 * token, the stored credentials and the Facebook session object, while the listeners sit in a
 * static vector. A Twitter login opens SM_TwitterLogin, and updateAccessToken then trades the
 * verifier for saved tokens that postStatus uses. Results reach listeners as event 1 (tweet sent)
 * or event 2 (Facebook post sent), and errors as 102 (Facebook or network) or 103 (Twitter).
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Vector;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import com.lanrerex.auth.Strings;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class SocialShareManager extends TwitterEventAdapter {

   /**
    * The vector is null until addListener creates it. reinitialize replaces it with an empty one
    * and clear sets it back to null; each notify method skips its work while it is null.
    */
   private static Vector listeners = null;

   private SocialCredentials credentials = null;
   private AsyncTwitter twitter = null;
   private static int pendingCode = 0;
   private static SocialShareManager instance = null;
   private RequestToken requestToken = null;
   /**
    * Set while retryOAuthLogin's own restart runs, so that a second failure reports an error
    * instead of retrying again.
    */
   private boolean retrying = false;
   com.a.a.e facebook = null;

   /**
    * Creates the shared instance on the first call; its fields stay null until initTwitter or
    * reinitialize fills them.
    */
   public static SocialShareManager getInstance2() {
      if (instance == null) {
         instance = new SocialShareManager();
      }
      return instance;
   }

   public static void setPendingCode(int pendingCode) {
      SocialShareManager.pendingCode = pendingCode;
   }

   /**
    * Each non-null listener gets onError(mode, error) when an error is given, and onEvent(mode)
    * otherwise; for example, onUpdateDone passes 1 with no error, so each listener gets
    * onEvent(1).
    */
   public static void notifyListeners(int mode, TwitterError error) {
      if (listeners != null) {
         int total = listeners.size();
         for (int i = 0; i < total; i++) {
            SocialEventListener listener = (SocialEventListener) listeners.get(i);
            if (listener != null) {
               if (error != null) {
                  listener.onError(mode, error);
               } else listener.onEvent(mode);
            }
         }
      }
   }

   /**
    * Message checks run in a fixed order: "506" gives code 506, then "validating access token"
    * gives 401, then "341" gives 341, and anything else keeps the exception's own code. A message
    * that holds both 506 and 341 therefore gets 506.
    */
   public static void notifyFacebookError(com.a.a.h e) {
      TwitterError tError = new TwitterError();
      tError.message = e.getMessage();
      boolean is506 = !Strings
          .isBlank(tError.message) && tError.message.contains("506");
      boolean is401 = !Strings.isBlank(tError.message) && tError.message
          .contains("validating access token");
      boolean is341 = !Strings
          .isBlank(tError.message) && tError.message.contains("341");
      if (is506) tError.code = 506;
      else if (is401) tError.code = 401;
      else if (is341) tError.code = 341;
      else tError.code = e.getErrorCode();
      // Nothing is reported while listeners is null.
      if (listeners != null)
         for (SocialEventListener eventListener : (Vector<SocialEventListener>) listeners)
            eventListener.onError(102, tError);
   }

   /**
    * Vector allows duplicates, so a listener added twice is notified twice.
    */
   public static void addListener(SocialEventListener listener) {
      if (listeners == null)
         listeners = new Vector<SocialEventListener>();
      listeners.add(listener);
   }

   /**
    * Acts only when a session object exists. It clears that object's token and expiry, then
    * replaces it with a fresh object and saves that through VnoteManager.
    */
   private void resetFacebook(Context context) {
      if (facebook != null) {
         facebook.setAccessToken(null);
         facebook.setAccessExpires(0L);
         Drawable drawable = context.getResources().getDrawable(R.drawable.close);
         facebook = new com.a.a.e("YOUR_FACEBOOK_APP_ID", drawable);
         VnoteManager.saveFacebookAuth(facebook);
      }
   }

   public static void removeListener(SocialEventListener listener) {
      if (listeners != null)
         listeners.remove(listener);
   }

   /**
    * Code 408 when the device reports a connection, and -1 when it does not.
    */
   public static void broadcastError(String message) {
      TwitterError tError = new TwitterError();
      tError.message = message;
      tError.code = VnoteManager.isNetworkConnected() ? 408 : -1;
      // Nothing is reported if no listener was ever added, since the vector would still be null.
      if (listeners != null)
         for (SocialEventListener eventListener : (Vector<SocialEventListener>) listeners)
            eventListener.onError(102, tError);
   }


   private static void clearCookies(Context context) {
      CookieSyncManager.createInstance(context);
      CookieManager cookieManager = CookieManager.getInstance();

      if (cookieManager.hasCookies()) {
         cookieManager.removeAllCookie();
         cookieManager.removeExpiredCookie();
         cookieManager.removeSessionCookie();
      }
   }

   public static void notifyAuthorized() {
      // Nothing is notified while listeners is null.
      if (listeners != null)
         for (SocialEventListener eventListener : (Vector<SocialEventListener>) listeners)
            eventListener.onAuthorized();
   }

   /**
    * Clears any access token and opens SM_TwitterLogin for request code 15, with force_login=true
    * appended to the URL. When the device is online, a failure with status 401 or -1 retries
    * through retryOAuthLogin and other statuses are only logged; when it is offline, a connection
    * error is reported. Nothing happens while twitter is null.
    */
   public final void startOAuthLogin(Activity activity) {
      if (twitter != null) {
         try {
            twitter.setOAuthAccessToken(null);
            requestToken = twitter.getOAuthRequestToken("voicemail://tweet");
            Intent intent = new Intent(activity.getBaseContext(), SM_TwitterLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("auth_url", requestToken.getAuthenticationURL() + "&force_login=true");
            activity.startActivityForResult(intent, 15);

         } catch (TwitterException e) {
            DebugLog.logInfo(Log.ERROR, "OAuthCommunicationException " + e.getMessage());
            if (VnoteManager.isNetworkConnected()) {
               int err = e.getStatusCode();
               if (err == 401 || err == -1)
                  retryOAuthLogin(activity, 15);
            } else {
               onError(createConnectionError());
            }
         }
      }
   }

   /**
    * Same flow as startOAuthLogin, except that it keeps the current access token, uses the
    * caller's request code and sends the plain URL.
    */
   public final void startOAuthLoginForResult(Activity activity, int requestCode) {
      if (twitter != null) {
         try {
            requestToken = twitter.getOAuthRequestToken("voicemail://tweet");
            Intent intent = new Intent(activity.getBaseContext(), SM_TwitterLogin.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("auth_url", requestToken.getAuthenticationURL());
            activity.startActivityForResult(intent, requestCode);
         } catch (TwitterException e) {
            DebugLog.logInfo(Log.ERROR, "OAuthCommunicationException " + e.getMessage());
            if (VnoteManager.isNetworkConnected()) {
               int err = e.getStatusCode();
               if (err == 401 || err == -1)
                  retryOAuthLogin(activity, requestCode);
            } else {
               onError(createConnectionError());
            }
         }
      }
   }

   private static Configuration buildConfiguration() {
      ConfigurationBuilder builder = new ConfigurationBuilder();
      builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
      builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
      return builder.build();
   }


   /**
    * Starts a login with request code 15 when no tokens are stored. Otherwise it strips leading
    * whitespace and every newline and cuts text over 140 characters to its first 139, so 141
    * characters become 139 while exactly 140 stay whole. This manager listens on the new client,
    * so the result arrives through onUpdateDone or onError; exceptions are only logged.
    */
   public final void postStatus(Activity activity, String status) {


      if (!hasCredentials()) {
         startOAuthLoginForResult(activity, 15);
      } else if (credentials != null) {

         try {
            AccessToken accessToken = new AccessToken(credentials.token, credentials.tokenSecret);
            AsyncTwitter twitterLocal = new AsyncTwitterFactory().getInstance();
            twitterLocal.addListener(this);
            twitterLocal.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            twitterLocal.setOAuthAccessToken(accessToken);
            String newStatus = status.replaceAll("^\\s+", "");
            newStatus = newStatus.replaceAll("\n", "");

            String message = newStatus.length() > 140 ? newStatus.substring(0, 139) : newStatus;
            twitterLocal.updateStatus(message);
         } catch (Exception twitterException) {
            twitterException.printStackTrace();
            DebugLog.logInfo(Log.ERROR, "Exception in sending twitter status " + twitterException.getMessage());
         }
      }
   }

   /**
    * Clears the saved Twitter tokens, reloads the credentials, builds a client with no access
    * token and wipes cookies. This or reinitialize must run before a login, since the login
    * methods need twitter to be non-null.
    */
   public final void initTwitter(Context context) {
      VnoteManager.clearTwitterAuth();
      credentials = VnoteManager.getTwitterAuth();
      twitter = new AsyncTwitterFactory(buildConfiguration()).getInstance();
      twitter.setOAuthAccessToken(null);
      clearCookies(context);
   }

   /**
    * Code 1000 when offline and 0 otherwise. The login catch branches call it only after finding
    * the device offline, so they normally send 1000.
    */
   private static TwitterError createConnectionError() {
      TwitterError twitterException = new TwitterError();
      if (!VnoteManager.isNetworkConnected()) {
         twitterException.code = 1000;
      } else {
         twitterException.code = 0;
      }
      return twitterException;
   }

   @Override
   public final void onError(TwitterError te) {
      DebugLog.logInfo(Log.ERROR, " onTwitterError ");
      notifyListeners(103, te);
   }

   /**
    * Needs a non-blank verifier, a client, a request token and credentials, and only logs when any
    * of them is missing. A failure in the exchange is logged and leaves the credentials as they
    * were.
    */
   public final void updateAccessToken(String twitterVerifier) {
      if (!Strings.isBlank(twitterVerifier) && twitter != null && requestToken != null && credentials != null) {
         try {
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, twitterVerifier);

            credentials.token = accessToken.getToken();
            credentials.tokenSecret = accessToken.getTokenSecret();
            credentials.screenName = accessToken.getScreenName();
            VnoteManager.saveTwitterAuth(credentials.token, credentials.tokenSecret, credentials.screenName);
            DebugLog.logInfo(Log.ERROR, " Access Token/secret persisted to Preference for user ");

         } catch (Exception twitterException) {
            DebugLog.logInfo(Log.ERROR, "Exception in updateTwitterAccessTokens" + twitterException.getMessage());
         }
      } else {
         DebugLog.logInfo(Log.ERROR, " twitterVerifier is empty ");
      }
   }

   /**
    * All three strings must be non-blank and a session must exist, but only the id and the name
    * are saved.
    */
   public final void storeFacebookTokens(String userId, String name, String accessToken) {
      if (!Strings.isBlank(userId) && !Strings.isBlank(name) && !Strings.isBlank(accessToken) && facebook != null) {
         VnoteManager.saveFacebookAuthWithIds(facebook, userId, name);
      } else {
         DebugLog.logInfo(Log.ERROR, " FacebookAccessTokens Tokens are empty ");
      }
   }

   /**
    * Loads a second session object from the saved token, expiry, uid and name, and it replaces the
    * default object only when its session is valid and both the uid and the name exist. The new
    * empty listener vector drops earlier registrations. An exception is logged and keeps the steps
    * already done.
    */
   public final void reinitialize() {
      try {
         twitter = new AsyncTwitterFactory(buildConfiguration()).getInstance();
         credentials = VnoteManager.getTwitterAuth();

         // reInit Facebook
         Drawable drawable = VnoteManager.getAppContext().getResources().getDrawable(R.drawable.close);
         facebook = new com.a.a.e("YOUR_FACEBOOK_APP_ID", drawable);
         if (facebook != null) {
            Context context = VnoteManager.getAppContext();
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(context);


            drawable = context.getResources().getDrawable(R.drawable.close);
            com.a.a.e facebookLocal = new com.a.a.e("YOUR_FACEBOOK_APP_ID", drawable);
            String accessToken = prefs.getString("preference_facebook_token", null);
            long expires = prefs.getLong("preference_facebook_expires_in", 0L);
            String faceBookUserId = prefs.getString("preference_facebook_uid", null);
            String faceBookUserName = prefs.getString("preference_facebook_name", null);
            facebookLocal.setAccessToken(accessToken);
            facebookLocal.setAccessExpires(expires);
            if (facebookLocal.isSessionValid() && faceBookUserId != null && faceBookUserName != null) {
               facebook = facebookLocal;
            }
         }


         listeners = new Vector<SocialEventListener>();

      } catch (Exception e) {
         DebugLog.logInfo(Log.ERROR, "initialize failed to load Consumer and Provider " + e.getMessage());
      }
   }

   public final void logoutFacebook(Activity activity) {
      resetFacebook(activity);
      authorizeFacebook(activity);
   }

   /**
    * Returns true only once the post request is sent, and the outcome arrives later through
    * FacebookStatusListener. With no valid session it starts authorization and returns false, so
    * the caller must post again.
    */
   public final boolean postFacebookStatus(Activity activity, String status) {
      boolean posted = false;
      if (facebook == null) {
         DebugLog.logInfo(Log.ERROR, "Some thing went wrong: init failed");
      } else if (!facebook.isSessionValid()) {
         authorizeFacebook(activity);
      } else {
         com.a.a.a mAsyncRunner = new com.a.a.a(facebook);
         FacebookStatusListener requestListener = new FacebookStatusListener(this);
         Bundle params = new Bundle();
         params.putString("message", status);
         mAsyncRunner.request("me/feed", params, "POST", requestListener);
         posted = true;
      }
      return posted;
   }

   /**
    * While the flag is set, a restart that fails with 401 or -1 comes back here and reports an
    * error instead of looping; finally clears the flag for the next attempt.
    */
   public final void retryOAuthLogin(Activity activity, int request) {
      if (retrying) {
         onError(createConnectionError());
      } else if (twitter != null) {
         VnoteManager.clearTwitterAuth();
         credentials = VnoteManager.getTwitterAuth();
         twitter.setOAuthAccessToken(null);
         retrying = true;
         try {
            startOAuthLoginForResult(activity, request);
         } finally {
            retrying = false;
         }
      } else {
         DebugLog.logError(Log.ERROR, "something wrong");
      }
   }

   /**
    * Afterwards notifications stop until a listener is added again, and hasCredentials returns
    * false until the credentials are reloaded.
    */
   public final void clear() {
      if (listeners != null) {
         listeners.removeAllElements();
         listeners = null;
      }
      if (credentials != null) {
         credentials = null;
      }
   }

   /**
    * Differs from logoutFacebook only by clearing cookies, so no earlier browser session carries
    * over.
    */
   public final void logout(Activity activity) {
      this.resetFacebook(activity);
      clearCookies(activity);
      this.authorizeFacebook(activity);
   }

   public final com.a.a.e getFacebook() {
      return facebook;
   }

   public final void authorizeFacebook(Activity activity) {
      if (facebook != null) {

         String[] permissions={"offline_access","read_stream","publish_stream"};
         facebook.authorize(activity,permissions,new FacebookAuthListener(this));
      }
   }

   /**
    * True when either the token or the secret is non-blank.
    */
   public final boolean hasCredentials() {
      if (credentials != null) {
         String token = credentials.token;
         String secret = credentials.tokenSecret;
         return !(Strings.isBlank(token) && Strings.isBlank(secret));
      }
      return false;
   }

   @Override
   public final void onUpdateDone() {
      DebugLog.logInfo(Log.ERROR, " updatedTwitter StatusDone ");
      notifyListeners(1, null);
   }
}
