/*
 * Receives the outcome of the Facebook authorization started by
 * SocialShareManager.authorizeFacebook. On success it asks for the signed-in user's /me profile
 * asynchronously; FacebookProfileListener takes the reply, stores the identity and tells listeners
 * that authorization finished. General errors go to the manager's listeners as error 102, while a
 * cancel or a Facebook-specific error is only logged.
 */
package com.lanrerex.app.vnotes;

import android.os.Bundle;
import android.util.Log;

import com.lanrerex.integration.diagnostics.DebugLog;

final class FacebookAuthListener implements com.a.a.g {

   final SocialShareManager owner;

   FacebookAuthListener(SocialShareManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onCancel() {
      DebugLog.logInfo(Log.ERROR, " FacebookAuthListener:: onCancel ");
   }

   @Override
   public final void onComplete(Bundle bundle) {
      DebugLog.logInfo(Log.ERROR, " FacebookAuthListener:: onComplete ");
      // The async runner is built on the manager's current session object, so the profile request
      // uses the token the authorization just set.
      com.a.a.a mAsyncRunner = new com.a.a.a(owner.facebook);
      FacebookProfileListener requestListener = new FacebookProfileListener(this);
      mAsyncRunner.request("/me", new Bundle(), "GET", requestListener);
   }

   @Override
   public final void onError(com.a.a.d e) {
      DebugLog.logError(Log.ERROR, " FacebookAuthListener:: onError ");
      e.printStackTrace();
      SocialShareManager.broadcastError(e.getMessage());
   }

   @Override
   public final void onFacebookError(com.a.a.h e) {
      DebugLog.logError(Log.ERROR, " FacebookAuthListener:: onFacebookError ");
      e.printStackTrace();
   }
}
