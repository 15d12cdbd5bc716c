package com.quaralia.frame.core.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the framework's task: start() runs execute() on a new thread and hands its result to
 * the callback on the main thread, with the task's what.
 */
public abstract class BaseTask
{
	public interface BaseTaskCallBack
	{
		void refresh(int what, Object obj);
	}

	protected int what;
	protected BaseTaskCallBack callBack;

	public BaseTask(int what, BaseTaskCallBack callBack)
	{
		this.what = what;
		this.callBack = callBack;
	}

	public abstract Object execute();

	public void start()
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				Object obj = null;
				try {
					obj = execute();
				} catch (Exception e) {
					// the callback gets null, as for a failed request
					Log.e("BaseTask", "task failed", e);
				}
				final Object result = obj;
				handler.post(new Runnable()
				{
					public void run()
					{
						callBack.refresh(what, result);
					}
				});
			}
		}).start();
	}
}
