/*
 * Keeps the page an action works on, and offers writeLogThread, which starts a new background
 * thread on each call to append the tag and message to stored logs.
 */
package com.quaralia.ztb.hbct.tbbm.action;

import com.quaralia.frame.core.log.LogUtil;
import com.quaralia.ztb.ui.superview.SuperPhonePage;

public class MOABaseAction
{
	
	public SuperPhonePage activity;
	
	public MOABaseAction(SuperPhonePage _activity)
	{
		activity = _activity;
	}
	
	
	public synchronized static void writeLogThread(final String tag,final String log){
		new Thread(new Runnable() {     
			  public void run() {     
			   LogUtil.Log2Storage(tag + log);  
			  }     
			 }).start(); 
	}
}
