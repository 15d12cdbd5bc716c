/*
 * Serializable holder of five public string fields for one attachment; every value, including
 * isBigFile and AttachLength, is kept as text and set after construction.
 */
package com.quaralia.ztb.hbct.tbbm.model;

import java.io.Serializable;

public class MOAEmailAttachModel implements Serializable{
	public String isBigFile;
	public String AttachGuid;
	public String AttachLength;
	public String DownLoadUrl;
	public String ATTACHFILENAME;
	
	public MOAEmailAttachModel(){
		
	}
}
