package com.quaralia.frame.core.io;

import java.text.DecimalFormat;

/**
 * Stand-in for the framework's IO helper.
 */
public class IOHelp
{
	/**
	 * A byte count as text: 500 gives "500B", 1536 gives "1.50KB", then MB and GB.
	 */
	public static String formetFileSize(long size)
	{
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024)
		{
			return size + "B";
		}
		else if (size < 1024 * 1024)
		{
			return df.format(size / 1024.0) + "KB";
		}
		else if (size < 1024 * 1024 * 1024)
		{
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
