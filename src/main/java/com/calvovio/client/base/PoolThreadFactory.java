/*
 * Creates the threads of an executor, numbering them from an atomic counter so that concurrent
 * calls never hand out the same name.
 */
package com.calvovio.client.base;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "pool-thread-1", "pool-thread-2", ...
 */
final class PoolThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		// getAndIncrement returns the old value, so the first thread created is pool-thread-1.
		Thread thread = new Thread(r, "pool-thread-" + count.getAndIncrement());
		// Idle core threads wait for work, so they must not keep the process alive on their own.
		thread.setDaemon(true);
		return thread;
	}
}
