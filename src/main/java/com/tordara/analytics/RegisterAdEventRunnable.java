/*
 * Reports one ad event (a request, impression or click) to a server. run checks the session and
 * calls flushEventToServer. That method builds a timestamp/site/banner parameter map, updates the
 * shared DeviceInfo with the IP and wifi state, encodes the map and hands it to postData. postData
 * wraps the encoded string in a JSON body keyed by the event type and passes it to Util.a with the
 * session's b() value. It then stores the parsed response back into the Session. Exceptions are
 * caught and logged rather than thrown.
 */
package com.tordara.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAdEventRunnable implements Runnable {
    /**
     * Short keys for the parameter map built in flushEventToServer.
     */
    private final String TIMESTAMP = "ts";
    private final String SITE_ID = "sid";
    private final String BANNER_ID = "bid";
    private final String TARGET_PARAMS = "tp";
    private final EventType type;
    private final Map targetParams;
    private final String siteid;
    private final int bannerid;
    private final WeakReference contextReference;
    private final String ipaddress;

    public RegisterAdEventRunnable(Context context, EventType type, Map targetParams, String siteid, int bannerid, String ipaddress) {
        this.contextReference = new WeakReference(context);
        this.type = type;
        this.targetParams = targetParams;
        this.siteid = siteid;
        this.bannerid = bannerid;
        this.ipaddress = ipaddress;
    }

    private void flushEventToServer() {
        try {
            Context context = (Context) this.contextReference.get();
            if (context != null) {
                // Stays "unknown" when the network-state permission check fails; otherwise wifi
                // availability wins over mobile, and "none" is the fallback.
                String networkType = "unknown";
                if (Util.a(context, "android.permission.ACCESS_NETWORK_STATE")) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
                    NetworkInfo wifiInfo = cm.getNetworkInfo(1);
                    NetworkInfo mobileInfo = cm.getNetworkInfo(0);
                    if (wifiInfo.isAvailable()) {
                        networkType = "wifi";
                    } else if (mobileInfo.isAvailable()) {
                        networkType = "mobile";
                    } else {
                        networkType = "none";
                    }
                }
                // Only "wifi" counts as true; "mobile", "none" and "unknown" all become 0 for
                // DeviceInfo.
                boolean wifi = networkType.equals("wifi");
                Map params = new HashMap();

                params.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
                params.put(SITE_ID, this.siteid);
                params.put(BANNER_ID, String.valueOf(this.bannerid));
                // The tp entry is left out entirely when no target parameters were given.
                if (this.targetParams != null)
                    params.put(TARGET_PARAMS, ParamEncoder.a(this.targetParams));
                DeviceInfo deviceInfo = DeviceInfo.a();
                deviceInfo.a(this.ipaddress);
                deviceInfo.a(wifi ? 1 : 0);
                deviceInfo.a(context);

                String data = MapEncoder.a(params);

                postData(context, data);
            }
        } catch (Exception e) {
            Util.a(e.getStackTrace().toString());
        }
    }

    private void postData(Context context, String data) throws IOException, JSONException {
        new Util(context);
        Session session = Session.a(context);
        String params = session.b();
        DeviceInfo deviceInfo = DeviceInfo.a();
        deviceInfo.b(context);
        JSONObject finaldata = new JSONObject();
        finaldata.put("ip", deviceInfo.b());
        finaldata.put("wifi", deviceInfo.c());
        // Exactly one of these keys is set for REQUEST, IMPRESSION or CLICK; any other type sends
        // only ip and wifi.
        if (this.type.equals(EventType.REQUEST)) {
            finaldata.put("requests", data);
        }
        if (this.type.equals(EventType.IMPRESSION)) {
            finaldata.put("impressions", data);
        }
        if (this.type.equals(EventType.CLICK)) {
            finaldata.put("clicks", data);
        }
        String response = Util.a(params, finaldata, context, 2000, 30000, true);
        // The parsed response is handed to the session before session.b(context) is called.
        finaldata = ResponseParser.a(response);
        session.a(finaldata);
        session.b(context);
    }

    @Override
    public void run() {
        try {
            Context context = (Context) this.contextReference.get();
            // The event is dropped, not retried, when the Context was collected or
            // Session.a(context).a() returns true.
            if (context != null && !Session.a(context).a())
                flushEventToServer();
        } catch (Exception e) {
            Util.a(e.getStackTrace().toString());
        }
    }
}
