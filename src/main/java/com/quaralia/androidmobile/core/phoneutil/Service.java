/*
 * Replaces the current page with another Activity: starts cls with an explicit Intent, then
 * finishes the caller so Back does not return to it.
 */
package com.quaralia.androidmobile.core.phoneutil;

import android.app.Activity;
import android.content.Intent;

/**
 * Stands in for the framework's page switching helper.
 */
public class Service {

	/** Opens cls and finishes the current page. */
	public static void intentViewFinish(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
		activity.finish();
	}
}
