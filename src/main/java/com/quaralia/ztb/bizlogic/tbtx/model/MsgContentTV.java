/*
 * Holds one content entry as a title, its value and a Special string.
 */
package com.quaralia.ztb.bizlogic.tbtx.model;

public class MsgContentTV {
	public String Special;
	public String MsgContentTitle;
	public String MsgContentValue;
}
