/*
 * Runs tasks on one shared cached thread pool, which adds threads as needed and reuses idle ones.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HSPThreadPoolManager {
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		pool.execute(task);
	}
}
