/*
 * A serializable record of per-application counters and labels, held in public string fields.
 */
package com.quaralia.ztb.bizlogic.login.model;

import java.io.Serializable;

public class NewAppMsgList implements Serializable {
	
	private static final long serialVersionUID = 2355932489775125936L;
	
	public String Xh;
	public String Enable;
	public String AnotherName;
	public String AppNoReadNo;
	public String AppUseNo;

}
