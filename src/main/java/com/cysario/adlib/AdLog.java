package com.cysario.adlib;

import android.util.Log;

/**
 * The library's log: messages go to android.util.Log under the caller's tag when their level is loggable.
 */
public final class AdLog {
	private static final AdLog instance = new AdLog();
	private int level = Log.WARN;

	public static AdLog getInstance() { return instance; }

	public final boolean isLoggable(int priority) { return priority >= level; }

	public final void setLogLevel(int priority) { level = priority; }

	private static void log(int priority, String tag, String msg) {
		if (instance.isLoggable(priority)) Log.println(priority, tag, String.valueOf(msg));
	}

	public static void verbose(String tag, String msg) { log(Log.VERBOSE, tag, msg); }
	public static void debug(String tag, String msg) { log(Log.DEBUG, tag, msg); }
	public static void info(String tag, String msg) { log(Log.INFO, tag, msg); }
	public static void warn(String tag, String msg) { log(Log.WARN, tag, msg); }
	public static void error(String tag, String msg) { log(Log.ERROR, tag, msg); }

	public static void logException(Throwable e) { log(Log.ERROR, "AdLib", Log.getStackTraceString(e)); }

	public static void printStackTrace(Throwable e) { logException(e); }
}
