/*
 * Writes an MRAID log message through AdLog under a fixed tag, picking the level from the
 * parameters.
 */
package com.amazon.device.ads;

import android.util.Log;

import java.util.Map;

final class LogCommand extends MraidCommand {
	private static final String LOG_TAG = "MRAIDLog";

	LogCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
		int logLevel = this.getInt("level");
		String logString = this.getString("log");

		// A missing or unparsable level reads as -1 and skips logging, as does an empty or missing
		// message.
		if ((logLevel != -1) && (logString != null) && (logString.length() != 0)) {
		    switch (logLevel) {
		    case Log.VERBOSE:
			    AdLog.verbose(LOG_TAG, logString);
		    	break;
		    case Log.DEBUG:
			    AdLog.debug(LOG_TAG, logString);
		    	break;
		    case Log.WARN:
			    AdLog.warn(LOG_TAG, logString);
		    	break;
		    case Log.ERROR:
			    AdLog.error(LOG_TAG, logString);
		    	break;
		    // Unknown levels, such as 9, fall through to info.
		    case Log.INFO:
		    default:
			    AdLog.info(LOG_TAG, logString);
		    	break;
		    }
		}

	}
}
