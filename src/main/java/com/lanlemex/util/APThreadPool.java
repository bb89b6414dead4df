/*
 * Wraps a ThreadPoolExecutor of five core threads and at most a hundred, with a ten-slot queue.
 * Pools come from lazily built image and task singletons or from a tag-keyed list, and each is a
 * separate executor. clear and remove touch only waiting tasks, and onTerminate empties the queue
 * and then shuts down.
 */
package com.lanlemex.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class APThreadPool {

	private static final int KEEP_ALIVE_TIME_SECONDS = 10;

	private static final int CORE_SIZE = 5;
	private static final int MAX_SIZE = 100;

	private static List<APThreadPool> poolList = new ArrayList<APThreadPool>();

	public static final String TAG_IMAGE = "tag_image";
	public static final String TAG_TASK = "tag_task";

	private static final String THREAD_NAME = "task_thread_";

	private static APThreadPool sImageInstance;
	private static APThreadPool sTaskInstance;
	private ThreadFactory factory;
	private BlockingQueue<Runnable> queue;
	private ThreadPoolExecutor pool;
	private String tag;

	private APThreadPool(String tag) {
		this.tag = tag;

		// New tasks start core threads until five run, then wait in this queue; once ten are
		// waiting, a further task starts an extra thread, and past a hundred threads it is
		// rejected. So the sixteenth concurrent task gets the sixth thread, and extra threads exit
		// after ten idle seconds.
		queue = new LinkedBlockingQueue<Runnable>(10);
		final AtomicInteger threadNumber = new AtomicInteger();
		factory = new ThreadFactory() {

			public Thread newThread(Runnable r) {
				// Numbering starts at 0 in each pool.
				return new Thread(r, THREAD_NAME + threadNumber.getAndIncrement());
			}

		};
		pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, KEEP_ALIVE_TIME_SECONDS, TimeUnit.SECONDS, queue, factory);
	}

	public static APThreadPool getImageInstance() {
		if (sImageInstance == null) {
			sImageInstance = new APThreadPool(TAG_IMAGE);
		}
		return sImageInstance;
	}

	/**
	 * A null or empty tag returns null, and a known tag returns its pool. The built-in tags still
	 * create a pool separate from the singletons.
	 */
	public static APThreadPool getInstanceByTag(String tag) {
		if (!TextUtils.isEmpty(tag)) {

			APThreadPool instance = null;
			for (int i = 0; i < poolList.size(); i++) {
				if (tag.equals(poolList.get(i).tag)) {
					instance = poolList.get(i);
					break;
				}
			}

			if (instance == null) {
				instance = new APThreadPool(tag);
				poolList.add(instance);
			}
			return instance;
		} else {
			return null;
		}
	}

	public static APThreadPool getTaskInstance() {
		if (sTaskInstance == null) {
			sTaskInstance = new APThreadPool(TAG_TASK);
		}
		return sTaskInstance;
	}

	public void clear() {
		queue.clear();
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	public Executor getExecutor() {
		return pool;
	}

	public void onTerminate() {
		clear();
		pool.shutdown();
	}

	public void remove(Runnable task) {
		queue.remove(task);
	}

	public Future<?> submit(Runnable runnable) {
		return pool.submit(runnable);
	}


}
