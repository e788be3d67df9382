// Stand-in for AndBase's com.ab.task.AbTaskPool (library not served by any Maven registry).
// One shared pool: execute(item) runs item.listener.get() on a worker thread, then posts
// item.listener.update() to the main looper. If get() throws, the error is logged and update() is skipped.
package com.ab.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AbTaskPool {

	private static final String TAG = "AbTaskPool";
	private static AbTaskPool instance;
	private final ExecutorService executor;

	private AbTaskPool() {
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			private int count;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AbTask-" + (++count));
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static synchronized AbTaskPool getInstance() {
		if (instance == null) {
			instance = new AbTaskPool();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		final AbTaskListener listener = item.listener;
		if (listener == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.get();
				} catch (Throwable e) {
					Log.e(TAG, "task failed", e);
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.update();
					}
				});
			}
		});
	}

}
