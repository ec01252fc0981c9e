/*
 * Handles the /me reply after authorization. It reads the id and name, passes them with the
 * session object's app id to storeFacebookTokens, and then notifies every listener, even when
 * storing was skipped.
 */
package com.lanrerex.app.vnotes;

import org.json.JSONObject;

final class FacebookProfileListener extends FacebookRequestListener {

   final FacebookAuthListener authListener;

   FacebookProfileListener(FacebookAuthListener authListener) {
      super(authListener.owner);

      this.authListener = authListener;
   }

   @Override
   public final void onResult(JSONObject json) {
      String userId = json.optString("id");
      String name = json.optString("name");
      String token = authListener.owner.facebook.getAppId();
      authListener.owner.storeFacebookTokens(userId, name, token);
      SocialShareManager.notifyAuthorized();

   }
}
