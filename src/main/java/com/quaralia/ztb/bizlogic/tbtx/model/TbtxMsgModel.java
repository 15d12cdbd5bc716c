/*
 * One message row parsed from a MsgList reply; the list screen shows Subject and Subtitle1 to
 * Subtitle4 and treats HaveRead "true" as read.
 */
package com.quaralia.ztb.bizlogic.tbtx.model;

public class TbtxMsgModel {
	public String MsgGuid;
	public String Subject;
	public String Subtitle1;
	public String Subtitle2;
	public String Subtitle3;
	public String Subtitle4;

	public String Subtitle1style;
	public String Subtitle2style;
	public String Subtitle3style;
	public String Subtitle4style;

	public String SendTime;
	public String DanWeiType;
	public String HaveRead;

}
