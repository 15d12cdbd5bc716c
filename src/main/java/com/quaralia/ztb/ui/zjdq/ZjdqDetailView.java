/*
 * Shows the detail of one message, chosen by the MsgGuid and UserType extras of the launching
 * Intent. onCreate sets up a WebView and calls GetDetail, which starts a background task and keeps
 * its id. The reply arrives in refreshUI, which parses the XML. A flag in the reply decides
 * whether the more button is shown and what HTML it carries. The content list is turned into an
 * HTML table by HtmlValue and AddItem and loaded into the WebView, and tapping the more button
 * opens MoreDetailView with the stored HTML.
 */
package com.quaralia.ztb.ui.zjdq;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.mail.task.Msg_GetDetailTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;
import com.quaralia.ztb.bizlogic.tbtx.model.MsgContentTV;
import com.quaralia.ztb.ui.moredetail.MoreDetailView;
import com.quaralia.ztb.ui.superview.SuperPhonePage;
import com.quaralia.ztbhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ZjdqDetailView extends SuperPhonePage {
	/**
	 * Shows the generated table; it must be bound before setWebViewSetting and refreshUI use it.
	 */
	WebView wv;

	/**
	 * The empty defaults are overwritten in onCreate from the Intent extras (null when an extra is
	 * absent) and then sent as request parameters by GetDetail.
	 */
	String MsgGuid = "";
	String UserType = "";

	List<MsgContentTV> inboxlist = new ArrayList<MsgContentTV>(); // 收信箱

	/**
	 * Id returned by startTask; refreshUI compares each callback's taskId with it to pick out this
	 * request's reply.
	 */
	long getdetailtaskid;

	Button btn_more;

	/**
	 * Passed to MoreDetailView; it stays empty unless the reply's MsgInfoMoreBtn is something
	 * other than "0".
	 */
	String MsgContentValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.bzjcxdetailview, "详细信息");
		MsgGuid = this.getIntent().getStringExtra("MsgGuid");
		UserType = this.getIntent().getStringExtra("UserType");
		wv = (WebView) findViewById(R.id.bzjcx_wv);
		setWebViewSetting();
		this.btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);

		// The request starts only after wv and btn_more are bound, because refreshUI uses both.
		GetDetail();
	}

	/**
	 * Only the three listed densities choose a default zoom (low gives CLOSE, medium MEDIUM, high
	 * FAR); any other densityDpi, such as xhdpi, keeps the WebView's default.
	 */
	public void setWebViewSetting() {
		WebSettings settings = wv.getSettings();

		DisplayMetrics metrics = new DisplayMetrics();// 获得DisplayMetrics对象
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;// 获得屏幕密度
		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		// 支持javascript
		settings.setJavaScriptEnabled(true);
		// 支持自动适配
		settings.setUseWideViewPort(true);
		// 支持缩放(适配手机屏幕)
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

	@Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Replies to other tasks pass through to the superclass only.
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				String bs = obj.toString();
				String MsgInfoMoreBtn = StringHelp.getXMLAtt(bs, "MsgInfoMoreBtn");
				// Only the exact string "0" hides the button; any other value, including an empty
				// one, shows it and stores MsgInfoMoreContent for onClick.
				if (MsgInfoMoreBtn.equals("0")) {
					btn_more.setVisibility(View.GONE);
				} else {
					btn_more.setVisibility(View.VISIBLE);
					MsgContentValue = StringHelp.getXMLAtt(bs, "MsgInfoMoreContent");
				}

				String MsgList = StringHelp.getXMLAttOut(bs, "MsgContentListTV");
				// Wraps the extracted fragment in one <list> root element before handing it to
				// DomAnalysis.
				MsgList = "<list>" + MsgList + "</list>";
				List<MsgContentTV> temp = XMLUtil.DomAnalysis(MsgList, MsgContentTV.class);

				// Items are appended to inboxlist, so a second reply adds to it instead of
				// replacing it.
				for (MsgContentTV content : temp) {
					inboxlist.add(content);
				}
				String htmlvalue = HtmlValue(temp);
				Log.i("html", htmlvalue);
				// The utf-8 encoding here matches the charset meta tag written by HtmlValue.
				wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8", null);
			}
		}
	}

	/**
	 * Builds a whole page: a viewport allowing zoom from 0.5x to 2.0x, inline CSS for the cqul
	 * table, then one row per item in list order. An empty list gives an empty table.
	 */
	public String HtmlValue(List<MsgContentTV> _temp) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5,maximum-scale=2.0,user-scalable=true\" />");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:50%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:50%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:50%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\">");

		for (int i = 0; i < _temp.size(); i++) {
			sb.append(AddItem(i, _temp.get(i)));
		}

		sb.append("</table>");

		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * The index chooses the striping: i=0 writes a plain <tr>, i=1 writes <tr class="dbl"> with
	 * the grey background, i=2 is plain again.
	 */
	public String AddItem(int i, MsgContentTV item) {
		StringBuilder bs = new StringBuilder();

		// 奇数行使用带背景色的样式
		if (i % 2 == 1) {
			bs.append("<tr class=\"dbl\">");
		} else {
			bs.append("<tr>");
		}
		bs.append("<td class=\"title\">");
		// String.valueOf turns a null field into the text "null". htmlEncode then makes characters
		// such as < and & show as text rather than markup.
		bs.append(TextUtils.htmlEncode(String.valueOf(item.MsgContentTitle)));
		bs.append("</td>");
		bs.append("<td class=\"value\">");
		bs.append(TextUtils.htmlEncode(String.valueOf(item.MsgContentValue)));
		bs.append("</td>");
		bs.append("</tr>");

		return bs.toString();
	}

	/**
	 * Validatecode is the MD5 of the decrypted userguid followed by the decrypted danweiguid.
	 * DanWeiGuid is decrypted from the same stored config.
	 */
	void GetDetail() {
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("Validatecode",
				MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
						+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		getdetailtaskid = new Msg_GetDetailTask(this, paras).startTask();
	}
}
