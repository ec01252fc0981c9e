package com.cysario.adlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's settings, kept in the SharedPreferences "adlib". The ad server environment is the
 * "ads-server" value: production (the default), qa, dev or stage.
 */
public final class AppPrefs {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("adlib", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) { return prefs(context).getBoolean(key, false); }
	public static void setBoolean(Context context, String key, boolean value) { prefs(context).edit().putBoolean(key, value).commit(); }
	public static String getString(Context context, String key, String def) { return prefs(context).getString(key, def); }
	public static void setString(Context context, String key, String value) { prefs(context).edit().putString(key, value).commit(); }

	public static String getMssId(Context context) { return getString(context, "mss_id", ""); }
	public static String getConsumerId(Context context) { return getString(context, "consumer_id", ""); }

	/** Targeting values stored for one network as "params-NETWORK-KEY". */
	public static HashMap<String, String> getParams(Context context, String network) {
		HashMap<String, String> params = new HashMap<String, String>();
		String prefix = "params-" + network + "-";
		for (Map.Entry<String, ?> e : prefs(context).getAll().entrySet())
			if (e.getKey().startsWith(prefix)) params.put(e.getKey().substring(prefix.length()), String.valueOf(e.getValue()));
		return params;
	}

	private static String server(Context context) { return getString(context, "ads-server", "production"); }
	public static boolean isProduction(Context context) { return server(context).equals("production"); }
	public static boolean isQa(Context context) { return server(context).equals("qa"); }
	public static boolean isDev(Context context) { return server(context).equals("dev"); }
	public static boolean isStage(Context context) { return server(context).equals("stage"); }
	public static boolean isProductionServer(Context context) { return isProduction(context); }
	public static boolean isQaServer(Context context) { return isQa(context); }
	public static boolean isDevServer(Context context) { return isDev(context); }
	public static boolean isStageServer(Context context) { return isStage(context); }

	public static void setRegisteredNew(Context context, String value) { setString(context, "registered_new", value); }
	public static void setRegistrationInterval(Context context, int ms) { prefs(context).edit().putInt("registration_interval", ms).commit(); }
	public static void setNextRegistrationTime(Context context, long time) { prefs(context).edit().putLong("next_registration", time).commit(); }
}
