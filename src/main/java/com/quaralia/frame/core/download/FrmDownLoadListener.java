/*
 * Callbacks keyed by download id that follow a download to pause, error or finish; sizes are byte
 * counts, and a total of -1 means unknown length.
 */
package com.quaralia.frame.core.download;

/**
 * Stand-in for the framework's download callbacks. FrmDownLoadManager calls them on the main thread.
 */
public interface FrmDownLoadListener
{
	void onStart(long down_id, int size);

	void onPercent(long down_id, int finish_size, int total_size);

	void onPanse(long down_id);

	void onError(long down_id, String erro);

	void onFinish(long down_id, String msg);
}
