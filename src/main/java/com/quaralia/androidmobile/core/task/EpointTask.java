/*
 * Abstract background job that delivers its result on the main thread. A subclass implements
 * executeInSubThread; startTask runs it on a new Thread and posts the result, together with the id
 * it returned, to the page's refreshUI. params is only held for the subclass to read through
 * getParams.
 */
package com.quaralia.androidmobile.core.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the framework's task: runs executeInSubThread() on a new thread and hands
 * the result to the page's refreshUI on the main thread.
 */
public abstract class EpointTask {

	/**
	 * Shared by all tasks and starting at 1, so ids are unique within the process.
	 */
	private static final AtomicLong NEXT_ID = new AtomicLong(1);

	private final EpointActivityBase eab;
	private final Map<String, Object> params;

	public EpointTask(EpointActivityBase eab, Map<String, Object> params) {
		this.eab = eab;
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public abstract Object executeInSubThread();

	/** Starts the task; returns its id (never 0). */
	public long startTask() {
		final long id = NEXT_ID.getAndIncrement();
		// Bound to the main looper whatever thread calls startTask, so refreshUI always runs on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				try {
					result = executeInSubThread();
				} catch (Exception e) {
					// the page gets null, as for a failed request
					Log.e("EpointTask", "task failed", e);
				}
				final Object obj = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The page is referenced until this runs, and refreshUI is called even if
						// the page has been finished in the meantime.
						eab.refreshUI(id, obj);
					}
				});
			}
		}).start();
		return id;
	}
}
