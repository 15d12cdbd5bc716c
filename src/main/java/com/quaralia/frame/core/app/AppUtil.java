/*
 * Holds the process-wide application Context in a static field and derives the storage folder from
 * it; setApplicationContext must run before getStoragePath or any reader of the Context.
 */
package com.quaralia.frame.core.app;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the framework's app helper: keeps the application Context and names the storage folder.
 */
public class AppUtil
{
	private static Context applicationContext;

	public static Context getApplicationContext()
	{
		return applicationContext;
	}

	public static void setApplicationContext(Context context)
	{
		applicationContext = context;
	}

	/**
	 * The app's folder on external storage, or its internal files folder when there is none. It exists on return.
	 */
	public static String getStoragePath()
	{
		File dir = applicationContext.getExternalFilesDir(null);
		if (dir == null)
		{
			dir = applicationContext.getFilesDir();
		}
		// The result of mkdirs is ignored; it is false when the folder already exists too.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
