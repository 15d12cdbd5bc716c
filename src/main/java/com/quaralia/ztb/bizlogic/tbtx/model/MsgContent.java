/*
 * Holds one content entry as a key, its Value and a Special string.
 */
package com.quaralia.ztb.bizlogic.tbtx.model;

public class MsgContent {
	public String key;
	public String Value;
	public String Special;
}
