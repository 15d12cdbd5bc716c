package com.quaralia.ztb.ui.main;

import android.content.Context;
import android.content.Intent;

import com.quaralia.ztb.bizlogic.login.model.NewAppMsgList;

/**
 * 图标GridView数据源
 */
public class GVIcon {
	public GVIcon(Context con, int iconImage,
			String iconTitle,Class<?> intentviews,Intent intent,NewAppMsgList model) {
		this.iconImage = iconImage;
		this.iconTitle = iconTitle;
		this.intentviews=intentviews;
		this.rightNumber=model.AppNoReadNo;
		amodel=model;
		if(intent==null){
			intent=new Intent();
		}
		intent.putExtra("viewtitle", iconTitle);
		this.intent=intent;
		if(intentviews!=null){
			this.intent.setClass(con, intentviews);
		}else{
			this.intent=null;
		}
	}
	/**未读数字*/
	public String rightNumber;
	/**应用类型*/
	public NewAppMsgList amodel;
	/**标题*/
	public String iconTitle;
	/**图片*/
	public int iconImage;
	/**绑定一个类，可以是内部类，也可以是外部类*/
	public Class<?> intentviews;
	/**绑定一个intent*/
	public Intent intent;
}
