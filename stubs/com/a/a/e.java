// Stand-in for the Facebook SDK's session (the SDK, a sign-in service, is not rebuilt): it keeps
// the app id, access token and expiry, and signs in by asking the endpoint named by the system
// property "facebook.graph.url" (a local stand-in) for a token, instead of showing a login dialog.
package com.a.a;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class e {

    private final String appId;
    private String token = null;
    private long expires = 0L;

    public e(String appId, Drawable closeIcon) {
        this.appId = appId;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    /** Expiry in ms since the epoch; 0 never expires. */
    public void setAccessExpires(long expires) {
        this.expires = expires;
    }

    /** A session is valid while it has a token that has not expired. */
    public boolean isSessionValid() {
        return token != null && (expires == 0L || System.currentTimeMillis() < expires);
    }

    public String getAccessToken() {
        return token;
    }

    public long getAccessExpires() {
        return expires;
    }

    public String getAppId() {
        return appId;
    }

    /** Signs in for the given permissions and reports to the listener on the caller's thread. */
    public void authorize(Activity activity, String[] permissions, g listener) {
        Bundle params = new Bundle();
        params.putString("client_id", appId);
        params.putString("scope", android.text.TextUtils.join(",", permissions));
        try {
            JSONObject reply = l.parseJson(a.request("oauth/access_token", params, "POST"));
            long expiresIn = reply.optLong("expires_in");
            setAccessToken(reply.getString("access_token"));
            setAccessExpires(expiresIn == 0L ? 0L : System.currentTimeMillis() + expiresIn * 1000L);
            Bundle values = new Bundle();
            values.putString("access_token", token);
            values.putString("expires_in", String.valueOf(expiresIn));
            listener.onComplete(values);
        } catch (h error) {
            listener.onFacebookError(error);
        } catch (IOException error) {
            listener.onError(new d(error.getMessage()));
        } catch (JSONException error) {
            listener.onError(new d(error.getMessage()));
        }
    }

    /** The sign-in above needs no activity, so no result is ever pending here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
