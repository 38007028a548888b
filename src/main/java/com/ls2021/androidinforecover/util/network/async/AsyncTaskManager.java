/*
 * Runs request work on a shared cached thread pool and hands results back to the main thread.
 * request submits a task that calls the listener's doInBackground, then posts onSuccess or
 * onFailure to the main looper. The futures are kept so cancelRequest can interrupt every
 * unfinished task at once. One instance serves the whole app.
 */
package com.ls2021.androidinforecover.util.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ls2021.androidinforecover.util.network.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步请求管理：doInBackground 在后台线程执行，onSuccess/onFailure 回到主线程
 */
public class AsyncTaskManager {
	/**
	 * 请求失败时交给 onFailure 的状态码
	 */
	public static final int REQUEST_ERROR_CODE = -999;

	private static AsyncTaskManager instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Future<?>> tasks = new ArrayList<>();

	private AsyncTaskManager(Context context) {
	}

	public static synchronized AsyncTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncTaskManager(context);
		}
		return instance;
	}

	public void request(int what, OnDataListener listener) {
		request(null, what, listener);
	}

	public void request(int what, boolean isGET, OnDataListener listener) {
		request(null, what, listener);
	}

	public synchronized void request(final String url, final int what, final OnDataListener listener) {
		// Finished futures are dropped on each new request so the list does not keep growing.
		tasks.removeIf(Future::isDone);
		tasks.add(executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// url is null when the request came through an overload without one.
					final Object result = listener.doInBackground(what, url);
					post(new Runnable() {
						@Override
						public void run() {
							try {
								listener.onSuccess(what, result);
							} catch (HttpException e) {
								// An HttpException thrown from onSuccess is reported to onFailure
								// with the same error code.
								listener.onFailure(what, REQUEST_ERROR_CODE, e);
							}
						}
					});
				} catch (final Exception e) {
					post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(what, REQUEST_ERROR_CODE, e);
						}
					});
				}
			}
		}));
	}

	private void post(Runnable runnable) {
		// While the thread's interrupt flag is set, as after cancelRequest, the result is dropped
		// and no callback reaches the screen.
		if (!Thread.currentThread().isInterrupted()) {
			handler.post(runnable);
		}
	}

	/**
	 * 取消尚未返回的请求
	 */
	public synchronized void cancelRequest() {
		for (Future<?> task : tasks) {
			task.cancel(true);
		}
		// Cleared after cancelling so the next request starts a fresh list.
		tasks.clear();
	}
}
