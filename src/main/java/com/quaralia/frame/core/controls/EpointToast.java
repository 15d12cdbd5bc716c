/*
 * Shows a short toast with the given text on the given context in one call.
 */
package com.quaralia.frame.core.controls;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the framework's toast helper.
 */
public class EpointToast
{
	public static void showShort(Context context, String text)
	{
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
