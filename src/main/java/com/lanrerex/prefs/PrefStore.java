package com.lanrerex.prefs;

import android.telephony.SmsManager;
import com.lanrerex.integration.diagnostics.DebugLog;

/**
 * Carries out what a send confirmation asks for in its mo-sms-to and mo-sms-content headers:
 * a text message from this phone to the given number.
 */
public final class PrefStore
{
    private static PrefStore instance = null;

    public static PrefStore getInstance()
    {
        if (instance == null)
        {
            instance = new PrefStore();
        }
        return instance;
    }

    public static void save(String to, String text)
    {
        DebugLog.logDebug(28, "CM+VNM mo-sms to " + to);
        SmsManager.getDefault().sendTextMessage(to, null, (text != null) ? text : "", null, null);
    }
}
