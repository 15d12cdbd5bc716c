package com.quaralia.androidmobile.core.superview;

/**
 * Stands in for the framework's page interface: what an EpointTask reports its result to.
 */
public interface EpointActivityBase {

	/** Called on the main thread with the id startTask() returned and the task's result. */
	void refreshUI(long taskId, Object obj);
}
