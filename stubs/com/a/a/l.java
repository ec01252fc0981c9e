// Stand-in for the Facebook SDK's reply parser (the SDK, a sign-in service, is not rebuilt): a
// Graph reply is a JSON object, and one holding "error" becomes an h.
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class l {

    public static JSONObject parseJson(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject error = json.optJSONObject("error");
        if (error != null)
            throw new h(error.optString("message"), error.optInt("code"));
        return json;
    }
}
