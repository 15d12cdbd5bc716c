/*
 * Public string fields for one entry; flags such as IsFolder and CanDel, the length and the upload
 * date are all stored as text and never parsed here.
 */
package com.quaralia.ztb.hbct.tbbm.model;

public class MOANetDiskFileInfoModel {
	public String IsFolder;
	public String Name;
	public String CanDel;
	public String UpLoadDate;
	public String FileLength;
	public String Guid;
	public String isBigFile;
	public String DownLoadUrl;
}
