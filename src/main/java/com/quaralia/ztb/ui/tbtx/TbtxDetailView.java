/*
 * Shows one message in a WebView. onCreate reads MsgGuid and UseType from the intent and calls
 * GetDetail, which starts a Msg_GetDetailTask and keeps its id. When refreshUI receives the reply
 * for that id and validateXML accepts it, the title and body are wrapped in HTML and loaded into
 * the WebView.
 */
package com.quaralia.ztb.ui.tbtx;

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

public class TbtxDetailView extends SuperPhonePage {

	WebView wv;
	String MsgGuid = "";
	String UseType = "";
	/**
	 * Starts as an empty string and is sent as DanWeiType in GetDetail.
	 */
	String DanWeiType="";
	/**
	 * Id of the pending detail request; refreshUI ignores replies that carry any other task id.
	 */
	long getdetailtaskid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.tbtxdetailview, "详细信息");
		MsgGuid = getIntent().getStringExtra("MsgGuid");
		UseType = getIntent().getStringExtra("UseType");
		wv = (WebView) findViewById(R.id.web);
		GetDetail();
	}

	public void setWebViewSetting() {
		WebSettings settings = wv.getSettings(); // 设定缩放控件

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;
		// Densities other than low, medium and high keep the WebView's default zoom.
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		settings.setJavaScriptEnabled(true); // 支持js
		settings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setBuiltInZoomControls(true);// 设置是否出显示缩放按钮
	}

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();
				String MsgContentTitle = StringHelp.getXMLAtt(bs, "MsgContentTitle");
				String MsgContentValue = StringHelp.getXMLAtt(bs, "MsgContentValue");
				// The style prefix comes first, then the title in its own div, then the message
				// body, which is inserted unescaped as HTML.
				String disContent = String.format("%s<div id='oschina_title'>%s</div>%s", StringHelp.OschinaStyle,
						MsgContentTitle, MsgContentValue);
				// With a null base URL, loadDataWithBaseURL renders the string directly as the
				// page.
				wv.loadDataWithBaseURL(null, disContent, "text/html", "utf-8", null);
			}
		}
	}

	void GetDetail() {
		HashMap<String, Object> paras = getPassMap();
		// DanWeiGuid is set again here without the empty check used in getPassMap, so this request
		// always carries it.
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UseType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		// Validatecode is the MD5 of the decrypted user GUID followed by the decrypted unit GUID.
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		getdetailtaskid = new Msg_GetDetailTask(this, paras).startTask();
	}
}
