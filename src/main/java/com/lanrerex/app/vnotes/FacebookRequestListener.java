/*
 * Base for Facebook async request callbacks. onComplete parses the response text and hands the
 * JSON object to the subclass's onResult. Missing-file, I/O and URL failures go to listeners as
 * error 102, with code 408 when the device is online and -1 when it is not. An error reply from
 * Facebook goes through notifyFacebookError instead. JSON that fails to parse is only logged, so
 * no listener hears of it.
 */
package com.lanrerex.app.vnotes;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanrerex.integration.diagnostics.DebugLog;

abstract class FacebookRequestListener implements com.a.a.c {

   final SocialShareManager owner;

   FacebookRequestListener(SocialShareManager owner) {
      this.owner = owner;
   }

   @Override
   public final void onFileNotFoundException(FileNotFoundException e) {
      DebugLog.logError(Log.ERROR, " AsyncRequestListener:: onFileNotFoundException ");
      SocialShareManager.broadcastError(e.getMessage());
   }

   @Override
   public final void onIOException(IOException e) {
      DebugLog.logError(Log.ERROR, " AsyncRequestListener:: onIOException ");
      SocialShareManager.broadcastError(e.getMessage());
   }

   @Override
   public final void onComplete(String json) {
      DebugLog.logInfo(Log.ERROR, " AsyncRequestListener:: onComplete ");
      try {
         JSONObject jo = com.a.a.l.parseJson(json);
         onResult(jo);
      } catch (JSONException e) {
         e.printStackTrace();
         DebugLog.logInfo(Log.ERROR, "Facebook JSON Error:" + e.getMessage());
      } catch (com.a.a.h e) {
         DebugLog.logError(Log.ERROR, "Facebook Error:" + e.getMessage());
         SocialShareManager.notifyFacebookError(e);
      }
   }

   @Override
   public final void onMalformedURLException(MalformedURLException e) {
      DebugLog.logError(Log.ERROR, " AsyncRequestListener:: onMalformedURLException ");
      SocialShareManager.broadcastError(e.getMessage());
   }

   /**
    * Runs only after parsing succeeds.
    */
   public abstract void onResult(JSONObject paramJSONObject);
}
