/*
 * Consumer thread that takes queued MetricRecords one at a time and runs every registered checker
 * for each, logging nonzero error codes. It waits on the queue monitor until submit notifies and
 * stops once shutdown is set.
 */
package com.lanrerex.integration.diagnostics;

final class MetricsThread extends Thread {
	public MetricsThread() {
		super("CM_MetricsTask");
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	public final void run() {
		// Thread loop
		while(false == MetricRecord.shutdown) {
			// Pop the first queued metric record
			MetricRecord a_MetricRecord = null;

			int a_Index = 0;

			synchronized(MetricRecord.queue) {
				if(0 >= MetricRecord.queue.size()) {
					try {
						MetricRecord.queue.wait();
						// After a wakeup the loop restarts, rechecking shutdown and the queue.
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					a_MetricRecord = (MetricRecord) MetricRecord.queue.remove(0);
				}
			}

			while((null != a_MetricRecord) && (a_Index < MetricRecord.checkerCount)) {
				MetricChecker a_MetricChecker = (MetricChecker) MetricRecord.checkers.get(a_Index++);
				
				int a_ErrorCode = a_MetricChecker.getErrorCode();
				
				if(0 != a_ErrorCode) {
					int a_MetricCode = a_MetricRecord.getCode();
					// Each %c gets the low 16 bits of the code shifted right by 24, 16, 8 and 0.
					DebugLog.logError(23, "CM+U fail iq metric %c%c%c%c err:%d", (char) (a_MetricCode >> 24), (char) (a_MetricCode >> 16), (char) (a_MetricCode >> 8), (char) (a_MetricCode >> 0), a_ErrorCode);
				}
			}
		}
    }
}
