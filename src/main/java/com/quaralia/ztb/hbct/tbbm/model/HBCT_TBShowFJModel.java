/*
 * Plain mutable holder with three public string fields, AttachFileName, AttachGuid and FilePath,
 * and no logic.
 */
package com.quaralia.ztb.hbct.tbbm.model;

public class HBCT_TBShowFJModel {
	public String AttachFileName;
	public String AttachGuid;
	public String FilePath;
}
