package com.quaralia.ztb.hbct.tbbm.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.quaralia.frame.core.net.NetUtil;

import java.io.File;

/**
 * Helpers of the attachment screen: camera (request code 0), gallery (request code 1), file size,
 * and a POST without a file for an attachment the server already holds.
 */
public class MOAAttachUploadAction {

	public static void openCamera(Activity activity, File file) {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, 0);
	}

	public static void openPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 1);
	}

	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * POSTs an empty body to url and returns the answer's body; null on an HTTP error or no connection.
	 */
	public static String PostAttachToService(String url) {
		return NetUtil.httpPost(url, "", "application/x-www-form-urlencoded");
	}
}
