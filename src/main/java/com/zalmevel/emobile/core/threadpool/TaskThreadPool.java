/*
 * One shared static executor for fire-and-forget tasks; a cached pool reuses idle threads and
 * starts a new one when none is free.
 */
package com.zalmevel.emobile.core.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务线程池
 */
public class TaskThreadPool {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
