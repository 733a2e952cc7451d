package com.valdaria.weme.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background work. The pool grows as needed, because a worker may wait for another
 * worker's answer (GateInfoManager.loadGateInfo waits for the gate's).
 */
public final class ThreadPoolManager {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "WmWorker");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ThreadPoolManager() {
	}

	public static void run(Runnable runnable) {
		executor.execute(runnable);
	}
}
