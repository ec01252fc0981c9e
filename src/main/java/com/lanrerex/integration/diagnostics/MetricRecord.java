/*
 * Base for metric records: submit timestamps and queues a record for MetricsThread when checkers
 * exist, which share these static fields, then runs it.
 */
package com.lanrerex.integration.diagnostics;

import java.util.Vector;

public abstract class MetricRecord {

	static Vector checkers = new Vector();
	static int checkerCount;

	static MetricsThread worker = null;
	static Vector queue = null;

	static boolean shutdown;

	protected int code;
	protected long timestamp;
	
	public static void submit(MetricRecord p_MetricRecord) {
		if(0 != checkerCount) {
			long a_TimeStamp = 0L;
			p_MetricRecord.timestamp = (0L!= a_TimeStamp)?a_TimeStamp:System.currentTimeMillis();
			synchronized(queue) {
				queue.add(p_MetricRecord);
				queue.notifyAll();
			}
		}

		// Runs on the caller even when no checker is registered.
		p_MetricRecord.execute();
	}

	public final int getCode() {
		return code;
	}

	/**
	 * This function is invoked by submit() on the calling thread.
	 */
	public abstract void execute();
}
