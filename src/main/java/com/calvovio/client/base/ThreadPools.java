package com.calvovio.client.base;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides one shared, bounded executor for background tasks.
 */
public final class ThreadPools {

	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = 15;
	private static final int KEEP_ALIVE_SECONDS = 10;

	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			MAX_POOL_SIZE);
	private static final ThreadFactory threadFactory = new PoolThreadFactory();

	/**
	 * Up to 5 core threads take tasks first, then up to 15 tasks wait in the queue. Only when the
	 * queue is full are extra threads started, up to 15 in all. With 15 running and 15 queued, a
	 * 31st task is dropped silently by DiscardPolicy. Extra threads that stay idle for 10 seconds
	 * end.
	 */
	public static final ExecutorService executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
			TimeUnit.SECONDS, workQueue, threadFactory,
			new ThreadPoolExecutor.DiscardPolicy());

	private ThreadPools() {
	}
}
