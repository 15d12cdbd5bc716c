/*
 * Mutable record for one download, filled by callers and by FrmDownLoadManager; its fields mirror
 * the Frame_DownLoad columns, and the extension lists group file types by kind.
 */
package com.quaralia.frame.core.download;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the framework's download record (a row of Frame_DownLoad).
 * Status: 1 waiting, 2 downloading, 3 paused, 4 finished.
 */
public class FrmDownLoadModel
{
	/**
	 * Lower-case extensions without dots; these Arrays.asList lists reject add and remove.
	 */
	public static final List<String> officeList = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf",
			"txt", "wps", "rtf");
	public static final List<String> photoList = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	public static final List<String> musicList = Arrays.asList("mp3", "wav", "amr", "aac", "ogg", "wma", "m4a");
	public static final List<String> videoList = Arrays.asList("mp4", "3gp", "avi", "rmvb", "mkv", "wmv", "flv", "mov");

	/**
	 * 0 or below means no id yet; FrmDownLoadManager.downLoad then assigns one.
	 */
	public long DownLoadId;
	public int Status;
	public String Type;
	public String FileSize;
	public String LocalPath;
	public String Name;
	public String Url;
	public String fileDir;
	public String FileType;
}
