/*
 * Shows one message's detail in a WebView. onCreate reads MsgGuid and UserType from the launching
 * Intent, sets up the WebView, and then GetDetail starts a background request and stores its id in
 * getdetailtaskid. The response arrives in refreshUI, which acts only when the task id matches. It
 * pulls the title and body out of the XML and renders them as HTML. The WebView has to be
 * configured before GetDetail runs, because the response is written straight into it.
 */
package com.quaralia.ztb.ui.zbgs;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.bizlogic.mail.task.Msg_GetDetailTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.HashMap;

public class ZbgsDetailView extends SuperPhonePage {

	String MsgGuid = "";
	String UserType = "";

	long getdetailtaskid;

	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.tbtxdetailview, "" + "详细信息");
		// 初始化Intent参数
		MsgGuid = getIntent().getStringExtra("MsgGuid");
		UserType = getIntent().getStringExtra("UserType");
		wv = (WebView) findViewById(R.id.web);
		setWebViewSetting();

		GetDetail();
	}

	/** 请求数据返回--主录入数据 **/
	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);

		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();
				String MsgContentTitle = StringHelp.getXMLAtt(bs,
						"MsgContentTitle");
				String MsgContentValue = StringHelp.getXMLAtt(bs,
						"MsgContentValue");
				// Entities are decoded after formatting, and "&amp;" is decoded after "&lt;" and
				// "&gt;". So a body containing "&amp;lt;" ends up as the literal text "&lt;", not
				// a tag.
				String disContent = String
						.format("%s<div id='oschina_title'>%s</div>%s",
								StringHelp.OschinaStyle, MsgContentTitle,
								MsgContentValue)
						.replace("&lt;", "<")
						.replace("&gt;", ">")
						.replace("&amp;", "&")
						.replace("&apos;", "'")
						.replace("&quot;", "\"");
				wv.loadDataWithBaseURL(null, disContent, "text/html", "utf-8",
						null);
			}
		}
	}

	public void setWebViewSetting() {
		WebSettings settings = wv.getSettings();
		// 建议缩放比例
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// 屏幕密度
		int mDensity = mDisplayMetrics.densityDpi;
		// Only low, medium and high densities choose a zoom level. Any other density keeps the
		// WebView's default zoom.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		settings.setUseWideViewPort(true);// 可任意比例缩放
		settings.setLoadWithOverviewMode(true);
		settings
				.setBuiltInZoomControls(true);/* 设置支持缩放 */
	}

	void GetDetail() { // 第一次获取
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
				.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		// Validatecode is the MD5 of the decrypted user guid followed by the decrypted unit guid,
		// the same value the list pages send.
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));// 需要验证
		getdetailtaskid = new Msg_GetDetailTask(this, paras).startTask();
	}

}
