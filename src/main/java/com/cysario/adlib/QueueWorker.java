package com.cysario.adlib;

/**
 * Worker thread body of RunnableQueue: runs queued entries until none is left.
 */
final class QueueWorker implements Runnable {
	final RunnableQueue queue;

	QueueWorker(RunnableQueue queue) { this.queue = queue; }

	public final void run() {
		Runnable r;
		while ((r = queue.next()) != null) {
			synchronized (queue.queued) { queue.queued.remove(r.toString()); }
			try { r.run(); } catch (Throwable e) { AdLog.logException(e); }
		}
		synchronized (queue.lock) { queue.threadCount--; }
	}
}
