/*
 * Builds and shows a list dialog in one call; the listener gets the dialog and the tapped item's
 * index, and a tap on an item dismisses the list.
 */
package com.quaralia.androidmobile.core.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for the framework's dialog helper.
 */
public class AlertUtil {

	/** A titled list dialog; a tap on an item calls listener with its index. */
	public static void showAlertMenu(Context context, String title, String[] items,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).create().show();
	}
}
