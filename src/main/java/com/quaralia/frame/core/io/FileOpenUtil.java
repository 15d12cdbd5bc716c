package com.quaralia.frame.core.io;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.quaralia.frame.core.controls.EpointToast;

import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Stand-in for the framework's file opener: offers a file to the apps that view its type.
 */
public class FileOpenUtil
{
	public static void openFile(Context context, File file)
	{
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null)
		{
			type = URLConnection.guessContentTypeFromName(name);
		}
		if (type == null)
		{
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			EpointToast.showShort(context, "没有可以打开此文件的应用");
		}
	}
}
