/*
 * Runs submitted work on one shared background thread, so tasks execute one at a time in the order
 * they were submitted.
 */
package com.velrito.mini.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ParallelTask {

	private static ParallelTask instance;
	/**
	 * A single thread, created with the class and shared by every caller, so a long task delays
	 * all those queued behind it.
	 */
	private final static ExecutorService executor = Executors.newFixedThreadPool(1);

	private ParallelTask() {
	}

	public static ParallelTask getInstance() {
		if (instance == null)
			instance = new ParallelTask();
		return instance;
	}

	/**
	 * 提交并行任务
	 * 
	 * @param task
	 */
	public void commitTask(FutureTask task) {
		executor.execute(task);
	}

	/**
	 * 提交并行任务，无响应
	 * 
	 * @param runnable
	 */
	public void commitTaskNoResponse(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * 提交并行任务，有响应
	 * 
	 * @param c
	 * @return
	 */
	public Future commitTaskForResponse(Callable c) {
		// The returned Future yields the Callable's result or the exception it threw.
		return executor.submit(c);
	}
}
