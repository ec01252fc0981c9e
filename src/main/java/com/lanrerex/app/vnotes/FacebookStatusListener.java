/*
 * Completion handler for a feed post: once the reply parses, listeners get event 2, and failures
 * follow the base class.
 */
package com.lanrerex.app.vnotes;

import android.util.Log;

import org.json.JSONObject;

import com.lanrerex.integration.diagnostics.DebugLog;

final class FacebookStatusListener extends FacebookRequestListener {

   final SocialShareManager owner;

   FacebookStatusListener(SocialShareManager owner) {
      super(owner);
      this.owner = owner;
   }

   @Override
   public final void onResult(JSONObject json) {
      DebugLog.logInfo(Log.ERROR, "facebook status update completed");
      SocialShareManager.notifyListeners(2, null);
   }
}
