package com.quaralia.ztb.hbct.tbbm;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.ztb.ui.filechoose.FileChooseView;

/**
 * Opens the app's one file chooser, FileChooseView; the chosen path comes back to
 * onActivityResult in the "path" extra.
 */
public class FileChooseActivity {

	public static void goFileChooseActivity(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, FileChooseView.class), requestCode);
	}
}
