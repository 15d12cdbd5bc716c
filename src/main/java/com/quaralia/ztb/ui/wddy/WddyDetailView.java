/*
 * Shows one message's details. onCreate reads the message identifiers from the launching intent,
 * configures the WebView, and GetDetail starts an asynchronous Msg_GetDetailTask. When the base
 * page calls refreshUI with that task's id, the XML reply decides whether the more button is
 * shown. The reply's key/value list is then turned into an HTML table by HtmlValue and AddItem and
 * loaded into the WebView. MsgContentValue is filled at that point and handed to MoreDetailView
 * when the button is pressed.
 */
package com.quaralia.ztb.ui.wddy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.mail.task.Msg_GetDetailTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.MsgContent;
import com.quaralia.ztb.ui.moredetail.MoreDetailView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WddyDetailView extends SuperPhonePage {
	WebView wv;
	Button btn_more;
	String MsgGuid = "";
	String UserType = "";
	
	/**
	 * Id returned by startTask in GetDetail; refreshUI ignores any reply whose task id differs.
	 */
	long getdetailtaskid;
	/**
	 * HTML passed to MoreDetailView; it stays empty unless the reply's MsgInfoMoreBtn is something
	 * other than "0".
	 */
	String MsgContentValue = "";
	String DanWeiType="";
	String Extension="";
	
	List<MsgContent> inboxlist = new ArrayList<MsgContent>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.bzjcxdetailview, "详细信息");
		
		MsgGuid = getIntent().getStringExtra("MsgGuid");
		UserType = getIntent().getStringExtra("UserType");
		DanWeiType =getIntent().getStringExtra("DanWeiType");
		Extension =getIntent().getStringExtra("Extension");
		wv = (WebView)findViewById(R.id.bzjcx_wv);
		setWebViewSetting();
		btn_more = (Button)findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		// Runs only after wv and btn_more are bound, because the reply handler in refreshUI uses
		// both.
		GetDetail();
	}
	
	 @SuppressWarnings("deprecation")
		public void setWebViewSetting() {
			WebSettings settings = wv.getSettings();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager()
					.getDefaultDisplay().getMetrics(metrics);
			int mDensity = metrics.densityDpi;
			// Only low, medium and high densities pick a default zoom; any other densityDpi keeps
			// the WebView default.
			if (mDensity == DisplayMetrics.DENSITY_LOW) {
				settings.setDefaultZoom(ZoomDensity.CLOSE);
			} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
				settings.setDefaultZoom(ZoomDensity.MEDIUM);
			} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
				settings.setDefaultZoom(ZoomDensity.FAR);
			}

			settings.setJavaScriptEnabled(true);
			// 解决html页面自适应屏幕问题
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setBuiltInZoomControls(true);
		}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_more) {
			Intent mintent = new Intent();
			mintent.setClass(this, MoreDetailView.class);
			mintent.putExtra("HTML", MsgContentValue);
			startActivity(mintent);
		}
	}
	
	@Deprecated
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				String bs = obj.toString();
				// A MsgInfoMoreBtn value of "0" hides the button; any other value, including
				// empty, shows it and captures the extra HTML.
				if (StringHelp.getXMLAtt(bs, "MsgInfoMoreBtn").equals("0")) {
					btn_more.setVisibility(View.GONE);
				} else {
					btn_more.setVisibility(View.VISIBLE);
					MsgContentValue = StringHelp.getXMLAtt(bs,
							"MsgInfoMoreContent");
				}
				String MsgList = StringHelp.getXMLAttOut(bs,
						"MsgContentListKV");
				// MsgContentListKV holds the repeated key/value elements that DomAnalysis maps
				// onto MsgContent objects.
				List<MsgContent> temp = XMLUtil.DomAnalysis(MsgList,
						MsgContent.class);
				for (MsgContent content : temp) {
					inboxlist.add(content);
				}
				String htmlvalue = HtmlValue(temp);
				Log.i("html", htmlvalue);
				// The page is loaded from a string rather than a URL, and the UTF-8 encoding
				// matches the charset meta tag written by HtmlValue.
				wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8",
						null);
			}
		}
	}
	
	/**
	 * Wraps the rows in a fixed head and a table of class cqul so the embedded style applies; an
	 * empty list yields an empty table.
	 */
	public String HtmlValue(List<MsgContent> _temp) {
		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5,maximum-scale=2.0,user-scalable=true\" />");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\">");
		for (int i = 0; i < _temp.size(); i++) {
			sb.append(AddItem(i, _temp.get(i)));
		}
		sb.append("</table>");
		sb.append("</html>");
		return sb.toString();
	}

	public String AddItem(int i, MsgContent item) {
		StringBuilder bs = new StringBuilder();

		// Odd indexes get class dbl, which the style shades grey: index 0 is plain, 1 shaded, 2
		// plain, and so on.
		if (i % 2 == 1) {
			bs.append("<tr class=\"dbl\">");
		} else {
			bs.append("<tr>");
		}
		bs.append("<td class=\"title\">");
		// htmlEncode escapes markup in the server text, and String.valueOf turns a null key into
		// the text null rather than throwing.
		bs.append(TextUtils.htmlEncode(String.valueOf(item.key)));
		bs.append("</td>");

		bs.append("<td class=\"value\">");
		bs.append(TextUtils.htmlEncode(String.valueOf(item.Value)));
		bs.append("</td>");

		bs.append("</tr>");
		return bs.toString();
	
	}
	
	
	/**
	 * Builds the request from the base page's parameter map plus the intent values; the task's
	 * reply arrives later through refreshUI.
	 */
	void GetDetail() {
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
				.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Extension", Extension);
		
		
		// Validatecode is the MD5 of the decrypted userguid followed by the decrypted danweiguid,
		// both read from the local config store.
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util
				.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("danweiguid"))));
		// Storing the id lets refreshUI tell this reply apart from other tasks' results.
		getdetailtaskid = new Msg_GetDetailTask(this, paras).startTask();
	}
}
