/*
 * Holds one option with a key, its Value and a Purpose string.
 */
package com.quaralia.ztb.bizlogic.zbtx.model;

public class DDLInfo {
	public String Purpose;
	public String key;
	public String Value;
}
