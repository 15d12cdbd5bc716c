/*
 * Each method builds a Toast on the given context and shows it at once; a warning is shown exactly
 * like the long toast, with the same duration.
 */
package com.quaralia.androidmobile.core.control;

import android.content.Context;
import android.widget.Toast;

/**
 * Stands in for the framework's toast helper.
 */
public class ToastUtil {

	public static void toastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** A warning: shown long. */
	public static void toastWorning(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
