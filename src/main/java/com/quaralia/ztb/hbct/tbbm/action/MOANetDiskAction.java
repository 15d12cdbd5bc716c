/*
 * Supplies helpers for network-disk screens: task ids that tell callbacks which request finished,
 * local file paths, icons chosen by file extension, size and dp conversions, and starting an
 * attachment upload. getFilePath keeps each file under the attach/netdisk folder through
 * isInsideFolder. uploadFile reports back to the page passed to the constructor, which also serves
 * as the Context.
 */
package com.quaralia.ztb.hbct.tbbm.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.io.IOHelp;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.ztb.hbct.tbbm.model.MOANetDiskFileInfoModel;
import com.quaralia.ztb.hbct.tbbm.task.MOAAttachUploadTask;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MOANetDiskAction extends MOABaseAction
{
	
	public Context context;
	
	/**
	 * Ids given to tasks and passed back to the page's callback so it can tell which request
	 * finished.
	 */
	public static final int GetRootFolderTaskId = 1; //网盘根目录
	public static final int GetFilesTaskId = 2; //获取网盘根目录文件列表
	public static final int CreateFolderTaskId = 3;	//新建文件夹
	public static final int DeleteFileTaskId = 5;	//删除文件
	public static final int SetShareTaskId = 6;	//设置共享
	public static final int DeleteShareTaskId = 7;	//删除共享
	public static final int UploadAttchTaskId = 8;	//上传附件

	public static final int CreateFileTaskId = 9;	//新建文件

	public static final int CreateFolderRequestCode = 14;	//新建文件夹返回的Result code

	public MOANetDiskAction(SuperPhonePage _activity)
	{
		super(_activity);
		context = _activity;
	}
	
	public String getImageUrl()
	{
		return AppUtil.getStoragePath() + "/upload/temp.png";
	}
	
	/**
	 * The path is storage/attach/netdisk/Guid/Name; a Name such as ../../x resolves outside the
	 * base folder and throws IllegalArgumentException, while ../x stays inside the base and is
	 * accepted.
	 */
	public String getFilePath(MOANetDiskFileInfoModel moa)
	{
		String baseDir = AppUtil.getStoragePath() + "/attach/netdisk/";
		String filePath = baseDir + moa.Guid + "/" + moa.Name;
		
		if (!isInsideFolder(baseDir, filePath))
		{
			throw new IllegalArgumentException("Invalid file path: " + filePath);
		}
		
		return filePath;
	}
	
	private static boolean isInsideFolder(String baseDir, String filePath)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			// The appended separator keeps a sibling folder such as netdisk2 from passing as a
			// prefix match, and rejects the base folder itself.
			return target.startsWith(base + File.separator);
		} catch (IOException e)
		{
			// A path that cannot be resolved counts as outside, so getFilePath throws.
			return false;
		}
	}
	
	/**
	 * Uses the text after the last dot, or article when the name is empty or has no dot, to pick
	 * an asset icon. A missing asset throws IOException and falls back to the drawable; an asset
	 * that fails to decode falls back to the generic article asset.
	 */
	public Bitmap getImgByFileName(String filename)
	{
		String dotName = "article";
		
		if(!TextUtils.isEmpty(filename))
		{
			if(filename.contains("."))
			{
				dotName = filename.substring(filename.lastIndexOf(".") + 1);
			}
		}
		
		Bitmap icon = null;
		
		try
		{
			icon = BitmapFactory.decodeStream(context.getResources().getAssets().open("imgRes/attachicon/ico_" + dotName + "_large@2x.png"));
			
			if(icon == null)
			{
				icon = BitmapFactory.decodeStream(context.getResources().getAssets().open("imgRes/attachicon/ico_article_large@2x.png"));				
			}

		} catch (IOException e)
		{
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_netdisk_article);
		}
		
		return icon;
	}
	
	public static String FormetFileSize(long size)
	{
		return IOHelp.formetFileSize(size);
	}
	
	public static int dp2px(int dp, Context context)
	{
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		
		return pixel;
	}
	
	public void uploadFile(String categoryguid,HashMap<String, Object> attach){
    	List<HashMap<String, Object>> uploadAttchList = new ArrayList<HashMap<String, Object>>();
    	uploadAttchList.add(attach);
		// The page given to the constructor must implement BaseTask.BaseTaskCallBack, or this cast
		// throws ClassCastException; UploadAttchTaskId lets that callback recognise the result.
		MOAAttachUploadTask task = new MOAAttachUploadTask(UploadAttchTaskId, (BaseTask.BaseTaskCallBack) activity);
		task.attches = uploadAttchList;
		task.clientGuid = categoryguid;
		task.type = "NetHardDisk";
		task.start();
	}
}
