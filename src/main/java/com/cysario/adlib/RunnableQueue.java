/*
 * Process-wide queue of Runnables, kept unique by their toString text. Push adds to the front and
 * enqueue adds to the back. Each addition may start a QueueWorker, up to five while not paused,
 * and then wakes one waiter on lock. Workers take entries from the head via next.
 */
package com.cysario.adlib;

import java.util.ArrayList;
import java.util.HashMap;

final class RunnableQueue {

	private static RunnableQueue instance = null;
	private final ArrayList pending = new ArrayList();
	/**
	 * Holds the toString keys of added runnables; while a key is present, push and enqueue ignore
	 * any runnable with the same text.
	 */
	final HashMap queued = new HashMap();
	int paused = 0;
	int threadCount = 0;
	private int maxThreads = 5;
	Object lock = new Object();
	
	
	public static RunnableQueue getInstance() {
		if (instance == null) instance = new RunnableQueue();
		return instance;
	}
	
	private RunnableQueue() { }

	final Runnable next() {
		synchronized (pending) {
			Runnable r = null;
			if (pending.size() > 0) r = ((QueueEntry)pending.remove(0)).runnable;
			return r;
		}
	}
	
	private void startWorker() {
		// With five workers or a nonzero paused count, no thread starts, but notify still wakes
		// one waiting worker.
		if (threadCount < maxThreads && paused == 0) {
			Thread thread = new Thread(new QueueWorker(this));
			threadCount++;
			thread.setName("runnable " + threadCount);
			thread.start();
		}
		synchronized(lock) { lock.notify(); }
	}
	
	public final void push(Runnable runnable) {
		synchronized (pending) { 
			String key = runnable.toString();
			if (!queued.containsKey(key)) {					// check if the same queue entry is already waiting
				QueueEntry entry = new QueueEntry(this, runnable);
				queued.put(key, true);
				pending.add(0, entry);
				startWorker();
			}
		}
	}	
	
	public final void enqueue(Runnable runnable) { 
		synchronized (pending) {
			String key = runnable.toString();
			if (!queued.containsKey(key)) {
				QueueEntry entry = new QueueEntry(this, runnable, (byte) 0);
				queued.put(key, true);
				pending.add(entry);
				startWorker();
			}
		}
	}
}
