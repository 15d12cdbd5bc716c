/*
 * Runs HTTP downloads for download records, one new thread per request, and reports back on the
 * main thread. downLoad assigns the id and target path. start marks the record as downloading and
 * adds its id to running. fetch streams the body to disk and checks pausing before every write.
 * All listener calls and the final Frame_DownLoad update go through the main-looper handler, so
 * they arrive in order. running and pausing are synchronized sets shared by caller and worker
 * threads.
 */
package com.quaralia.frame.core.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.FrmDBOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the framework's download manager: fetches a model's Url over HTTP on its own thread into
 * the model's fileDir (or <storage>/download), and reports to the listener on the main thread. On finish
 * it writes Status 4, FileSize and LocalPath to the model's Frame_DownLoad row.
 */
public class FrmDownLoadManager
{
	private static FrmDownLoadManager instance;
	/**
	 * Last id handed out; it is static, so ids keep rising even after the singleton is replaced.
	 */
	private static long lastId;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Ids whose thread is still fetching; fetch removes the id in its finally, whether it
	 * finished, paused or failed.
	 */
	private final Set<Long> running = Collections.synchronizedSet(new HashSet<Long>());
	/**
	 * Pause requests; the worker removes the id when it acts on it, so each request pauses one
	 * fetch.
	 */
	private final Set<Long> pausing = Collections.synchronizedSet(new HashSet<Long>());
	private FrmDownLoadListener listener;

	private FrmDownLoadManager(Context context)
	{
		this.context = context;
	}

	public static synchronized FrmDownLoadManager getInstance(Context context)
	{
		Context app = context.getApplicationContext();
		// Compared by identity against the application Context, so calls with different Activities
		// of the same app share one manager.
		if (instance == null || instance.context != app)
		{
			instance = new FrmDownLoadManager(app);
		}
		return instance;
	}

	/**
	 * The listener is read when each callback runs, so it may be set just after downLoad().
	 */
	public void setDwonLoadListener(FrmDownLoadListener listener)
	{
		this.listener = listener;
	}

	public boolean hasDownloadInThread(long downloadId)
	{
		return running.contains(downloadId);
	}

	/**
	 * Gives the model a new DownLoadId (when it has none) and its LocalPath before returning, then
	 * fetches it on a new thread. download (fetch again) is accepted for callers; every call fetches.
	 */
	public void downLoad(FrmDownLoadModel model, boolean download)
	{
		// An id of 0 or below counts as unset; a positive id is kept, so that record's row is the
		// one updated on finish.
		if (model.DownLoadId <= 0)
		{
			model.DownLoadId = nextId();
		}
		// Without a fileDir the file goes under <storage>/download, e.g. Name report.pdf becomes
		// .../download/report.pdf.
		String dir = TextUtils.isEmpty(model.fileDir) ? AppUtil.getStoragePath() + "/download" : model.fileDir;
		// only the last part of the name, so a name can't point outside the folder
		model.LocalPath = new File(dir, new File(model.Name).getName()).getAbsolutePath();
		start(model);
	}

	public void pauseDownload(long downloadId)
	{
		// A pause for an id that is not running is ignored and not kept for later.
		if (running.contains(downloadId))
		{
			pausing.add(downloadId);
		}
	}

	/**
	 * Fetches the model's file again from the start.
	 */
	public void contineDownlaod(final FrmDownLoadModel model)
	{
		// Clears any pause still pending, so the new fetch is not stopped at its first read.
		pausing.remove(model.DownLoadId);
		// A model that never went through downLoad has no LocalPath and is rejected through
		// onError.
		if (TextUtils.isEmpty(model.Url) || TextUtils.isEmpty(model.LocalPath))
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					if (listener != null)
						listener.onError(model.DownLoadId, "unknown download");
				}
			});
			return;
		}
		start(model);
	}

	private static synchronized long nextId()
	{
		// Ids follow the wall clock but always rise: two calls in the same millisecond t give t
		// and t+1, and if the clock goes back, numbering continues from the last id.
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return lastId;
	}

	private void start(final FrmDownLoadModel model)
	{
		// Status and running are set on the caller's thread before the worker starts, so
		// hasDownloadInThread is true at once.
		model.Status = 2;
		running.add(model.DownLoadId);
		new Thread(new Runnable()
		{
			public void run()
			{
				fetch(model);
			}
		}).start();
	}

	private void fetch(final FrmDownLoadModel model)
	{
		final long id = model.DownLoadId;
		HttpURLConnection conn = null;
		try
		{
			File file = new File(model.LocalPath);
			// The folder is created here, on the worker thread.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(model.Url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// A non-200 status goes through the same catch as network errors, so onError receives
			// text such as "HTTP 404".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// -1 when the server sends no length; it is passed on unchanged to onStart and
			// onPercent.
			final int total = conn.getContentLength();
			post(new Runnable()
			{
				public void run()
				{
					listener.onStart(id, total);
				}
			});
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			int done = 0;
			int lastPercent = -1;
			try
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
				{
					// Checked after a read but before its write, so the bytes just read are not
					// written; the partial file stays, no row is updated, and contineDownlaod
					// later fetches from byte zero.
					if (pausing.remove(id))
					{
						model.Status = 3;
						post(new Runnable()
						{
							public void run()
							{
								listener.onPanse(id);
							}
						});
						return;
					}
					out.write(buf, 0, n);
					done += n;
					// done * 100L is a long, so files over about 21 MB don't overflow; with total
					// 100000, a first read of 8192 bytes gives 8. With unknown length every value
					// is -1, equal to the starting lastPercent, so onPercent never fires.
					int percent = total > 0 ? (int) (done * 100L / total) : -1;
					// Only a change of whole percent is posted, so a file gets at most 101
					// progress callbacks.
					if (percent != lastPercent)
					{
						lastPercent = percent;
						final int finished = done;
						post(new Runnable()
						{
							public void run()
							{
								listener.onPercent(id, finished, total);
							}
						});
					}
				}
			} finally
			{
				out.close();
				in.close();
			}
			// FileSize is the number of bytes actually written, as text.
			model.FileSize = String.valueOf(done);
			model.Status = 4;
			// Posted directly, not through post(), so the row is updated even when no listener is
			// set; it runs after all earlier progress posts on the same handler.
			handler.post(new Runnable()
			{
				public void run()
				{
					ContentValues cv = new ContentValues();
					cv.put("Status", model.Status);
					cv.put("FileSize", model.FileSize);
					cv.put("LocalPath", model.LocalPath);
					// update only changes rows already in Frame_DownLoad; a model without a row
					// stays unrecorded.
					FrmDBOpenHelper.getInstance().getWritableDatabase()
							.update("Frame_DownLoad", cv, "DownLoadId = ?", new String[] { String.valueOf(id) });
					if (listener != null)
						listener.onFinish(id, model.LocalPath);
				}
			});
		} catch (final IOException e)
		{
			// Bad URLs, timeouts and HTTP errors all arrive here, since each is an IOException.
			post(new Runnable()
			{
				public void run()
				{
					listener.onError(id, String.valueOf(e.getMessage()));
				}
			});
		} finally
		{
			// Cleared on every exit path, so a later pauseDownload or hasDownloadInThread sees the
			// id as idle.
			running.remove(id);
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	/** Runs r on the main thread when a listener is set by then. */
	private void post(final Runnable r)
	{
		// A callback posted while no listener is set is dropped, not kept for a listener set
		// later.
		handler.post(new Runnable()
		{
			public void run()
			{
				if (listener != null)
					r.run();
			}
		});
	}
}
