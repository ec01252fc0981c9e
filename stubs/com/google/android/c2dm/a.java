// Stand-in for the C2DM push client library's registration helper (the push service is not
// rebuilt). register(Context, String) asks for a registration; setBackoff(Context, long) keeps the
// retry backoff in the "com.google.android.c2dm" preferences, where CM_SMSPushReceiver reads it.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

public final class a {

    public static void register(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    public static void setBackoff(Context context, long backoff) {
        context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit()
                .putLong("backoff", backoff).commit();
    }
}
