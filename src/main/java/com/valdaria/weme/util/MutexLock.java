package com.valdaria.weme.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * One-shot hand-over between threads: lock() waits until another thread calls unlock() (at once
 * when it already has), and the data set before unlock() is seen after lock().
 */
public final class MutexLock {

	private final CountDownLatch latch = new CountDownLatch(1);
	private final Map<String, Object> data = new HashMap<String, Object>();

	private MutexLock() {
	}

	public static MutexLock createLock() {
		return new MutexLock();
	}

	public void lock() {
		boolean interrupted = false;
		while (true) {
			try {
				latch.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public void unlock() {
		latch.countDown();
	}

	public synchronized void setData(final String key, final Object value) {
		data.put(key, value);
	}

	public synchronized Object getData(final String key) {
		return data.get(key);
	}
}
