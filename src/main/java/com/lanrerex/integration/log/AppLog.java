package com.lanrerex.integration.log;

import com.lanrerex.integration.logging.Logger;

/**
 * The log calls of the ad views, written through Logger.
 */
public final class AppLog
{
    public static void logInfo(final int module, final String message, final Object... args)
    {
        Logger.logInfo(module, message, args);
    }
}
