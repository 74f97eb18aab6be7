/*
 * Wraps a cached thread pool behind a static instance, so submitted tasks reuse idle threads or
 * start new ones, with no upper bound on the thread count.
 */
package com.zalrelin.core.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池，使用线程缓存池
 */
public class FantasyThreadPool {

	public static FantasyThreadPool sInstance = new FantasyThreadPool();

	public ThreadPoolExecutor mThreadPoolExecutor;

	public FantasyThreadPool() {
		mThreadPoolExecutor = (ThreadPoolExecutor) Executors
				.newCachedThreadPool();
	}

	public static FantasyThreadPool getInstance() {
		// sInstance is already set at class load, so this branch only runs if the public field has
		// been cleared.
		if (sInstance == null) {
			sInstance = new FantasyThreadPool();
		}
		return sInstance;
	}

	public void submit(Runnable task) {
		// The returned Future is dropped, so an exception thrown by the task is kept in it and
		// never reaches the caller.
		mThreadPoolExecutor.submit(task);
	}
}
