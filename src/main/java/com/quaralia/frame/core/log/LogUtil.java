package com.quaralia.frame.core.log;

import com.quaralia.frame.core.app.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the framework's logger: appends lines to <storage>/log/log_yyyyMMdd.txt.
 */
public class LogUtil
{
	public static synchronized void Log2Storage(String text)
	{
		Date now = new Date();
		File dir = new File(AppUtil.getStoragePath(), "log");
		dir.mkdirs();
		File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
		try
		{
			Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			try
			{
				w.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + text + "\n");
			} finally
			{
				w.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
