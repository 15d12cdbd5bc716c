/*
 * Shows one message's detail: its two titles in text views and its linked content in a WebView.
 * onCreate reads MsgGuid, UserType and DanWeiType from the launching intent, configures the
 * WebView, binds the titles and only then calls GetDetail. When refreshUI receives a valid reply
 * for that task, it fills the titles and loads the InnerLink URL.
 */
package com.quaralia.ztb.ui.wdjy;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.ztb.bizlogic.mail.task.Msg_GetTimeLineDetailTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.HashMap;

/*
 * @Description:详情页面
 */
public class WdjyDetailView extends SuperPhonePage {
	TextView title1;
	TextView title2;
	WebView wv;
	long getdetailtaskid;

	/**
	 * These start as "", but onCreate overwrites them with getStringExtra, which returns null for
	 * an absent extra.
	 */
	String MsgGuid = "";
	String UserType = "";
	String DanWeiType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.wdjydetailview, "详细信息");
		MsgGuid = this.getIntent().getStringExtra("MsgGuid");
		// The extra named "UserType" is sent as the request's UseType parameter in GetDetail.
		UserType = this.getIntent().getStringExtra("UserType");
		DanWeiType = this.getIntent().getStringExtra("DanWeiType");

		wv = (WebView) findViewById(R.id.web_wdjy);
		setWebViewSetting();

		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);

		// Called last because the reply writes into wv, title1 and title2.
		GetDetail();
	}
	
	@Deprecated
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				String bs = obj.toString();

				String Title = StringHelp.getXMLAtt(bs, "Title"); // 标题
				StringHelp.getXMLAtt(bs, "TitleStyle");
				String Title1 = StringHelp.getXMLAtt(bs, "Title1");
				StringHelp.getXMLAtt(bs, "TitleStyle1");
				// "&amp;" entities in the reply's link are turned back into "&" so that loadUrl
				// receives a plain URL.
				String InnerLink = StringHelp.getXMLAtt(bs, "InnerLink").replaceAll("&amp;", "&");

				title1.setText(Title);
				title2.setText(Title1);
				wv.loadUrl(InnerLink); // 显示链接类容
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void setWebViewSetting() {
		WebSettings settings = wv.getSettings();
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Low density selects CLOSE, medium MEDIUM and high FAR; any other density keeps the
		// WebView's default zoom.
		int mDensity = metrics.densityDpi;
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// 支持javascript
		settings.setJavaScriptEnabled(true);
		// The wide viewport plus overview mode lay the page out at its own width and zoom it out
		// to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 设置出现缩放工具
		settings.setBuiltInZoomControls(true);
	}
	
	/**
	 * @Description:获取详细信息
	 */
	void GetDetail() {
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(new StringBuilder().append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))).append(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))).toString()));
		// The returned id is kept so refreshUI can recognise this reply.
		getdetailtaskid = new Msg_GetTimeLineDetailTask(this, paras).startTask();
	}
}
