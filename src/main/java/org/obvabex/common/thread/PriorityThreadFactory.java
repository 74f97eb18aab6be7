/*
 * Creates threads named from a prefix and a counter shared by every thread this factory makes.
 * Each thread sets its own Android thread priority before it runs the given task.
 */
package org.obvabex.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设置线程优先级的ThreadFactory实现
 * 
 */
public class PriorityThreadFactory implements ThreadFactory {
	public final String namePrefix;
	public final int priority;
	public final AtomicInteger counter = new AtomicInteger();

	public PriorityThreadFactory(String prefix, int p) {
		this.namePrefix = prefix;
		this.priority = p;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		// Names run prefix-0, prefix-1 and so on, and getAndIncrement keeps them distinct when
		// threads are created concurrently.
		Thread t = new Thread(runnable, this.namePrefix + '-'
				+ counter.getAndIncrement()) {
			@Override
			public void run() {
				// setThreadPriority acts on the calling thread, so it must run here inside run on
				// the new thread and not in newThread.
				android.os.Process.setThreadPriority(priority);
				super.run();
			}
		};
		return t;
	}

}
