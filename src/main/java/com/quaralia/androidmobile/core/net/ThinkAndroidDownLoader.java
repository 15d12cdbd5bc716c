/*
 * Downloads one file from an HTTP URL to a local path behind a progress dialog, then hands the
 * saved file to the package installer. start() shows the dialog on the calling thread and runs
 * download() on a new thread. Progress updates, the dismiss and the install or failure toast are
 * all posted through the shared handler, so the dialog is only touched on the main thread.
 */
package com.quaralia.androidmobile.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the framework's update downloader: fetches url to path on a background thread
 * with a progress dialog, then offers the file to the installer.
 */
public class ThinkAndroidDownLoader {

	private final Context context;
	private final String url;
	private final String path;
	/**
	 * Bound to the main looper, so posts made from the worker thread reach the dialog on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog dialog;

	public ThinkAndroidDownLoader(Context context, String url, String path) {
		this.context = context;
		this.url = url;
		this.path = path;
	}

	/** Call on the main thread. */
	public void start() {
		dialog = new ProgressDialog(context);
		dialog.setTitle("正在下载");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		// Not cancelable, so the dialog stays up until the worker's final post dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is computed on the worker, then the UI reaction is posted, so the
				// dismiss always follows every earlier progress post on the same handler.
				final boolean ok = download();
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (ok)
							install();
						else
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only when the server answered 200 and the whole body was written; any
	 * exception, timeouts included, gives false.
	 */
	private boolean download() {
		HttpURLConnection conn = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 counts as failure, before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// -1 when the server sends no length; then no progress is posted and the bar stays at
			// 0.
			final int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] b = new byte[8192];
			int n;
			long done = 0;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
				done += n;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow; with total 2,000,000 and done
					// 1,000,000 the post carries 50. One post is made per buffer read, even when
					// the percent is unchanged.
					final int percent = (int) (done * 100 / total);
					handler.post(new Runnable() {
						@Override
						public void run() {
							dialog.setProgress(percent);
						}
					});
				}
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Asks the system to view the saved file as an APK; FLAG_ACTIVITY_NEW_TASK lets this start
	 * from a Context that is not an Activity.
	 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
