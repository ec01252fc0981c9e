package com.lanrerex.integration.diagnostics;

/**
 * Checks run against each queued metric record; a nonzero code gets logged.
 */
public interface MetricChecker {
	/**
	 * This function is invoked by the metrics thread for each queued record.
	 * 
	 * @return The checked error code
	 */
	int getErrorCode();
}
