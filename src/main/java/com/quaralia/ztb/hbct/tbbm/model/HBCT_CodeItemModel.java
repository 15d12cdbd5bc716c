/*
 * Holds one code item as three public mutable strings, Special, key and Value, with no behaviour
 * of its own.
 */
package com.quaralia.ztb.hbct.tbbm.model;

public class HBCT_CodeItemModel {
	public String Special;
	public String key;
	public String Value;
}
