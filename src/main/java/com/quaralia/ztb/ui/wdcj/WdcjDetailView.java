/*
 * Shows the details of one message. onCreate reads MsgGuid and UserType from the launching intent,
 * sets up the WebView and the more button, then calls GetDetail to start the request. The reply is
 * matched to getdetailtaskid in refreshUI. It decides whether the more button shows, and its
 * MsgContentListKV rows are turned by HtmlValue and AddItem into a two-column HTML table that the
 * WebView loads. MsgContentValue keeps the extra HTML from that reply, and onClick hands it to
 * MoreDetailView.
 */
package com.quaralia.ztb.ui.wdcj;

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

public class WdcjDetailView extends SuperPhonePage {
	WebView wv;
	Button btn_more;
	/**
	 * Id returned by the task's startTask; refreshUI uses it to tell this page's detail result
	 * apart from any other task id it receives.
	 */
	long getdetailtaskid;
	String MsgGuid = "";
	String UserType = "";
	/**
	 * Stays an empty string until a reply whose MsgInfoMoreBtn is not "0" fills it, so tapping
	 * more before that opens MoreDetailView with empty HTML.
	 */
	String MsgContentValue = "";
	List<MsgContent> inboxlist = new ArrayList<MsgContent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.bzjcxdetailview, "详细信息");
		MsgGuid = this.getIntent().getStringExtra("MsgGuid");
		UserType = this.getIntent().getStringExtra("UserType");
		wv = (WebView) this.findViewById(R.id.bzjcx_wv);
		setWebViewSetting();
		btn_more = (Button) this.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		GetDetail();
	}

	/**
	 * Densities other than low, medium and high keep the WebView's default zoom. The wide viewport
	 * and overview mode let the 100%-wide table fit the screen width, and built-in zoom controls
	 * let the user scale it.
	 */
	public void setWebViewSetting() {
		WebSettings settings = wv.getSettings();
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int mDensity = outMetrics.densityDpi;

		if (mDensity == DisplayMetrics.DENSITY_LOW) {
			settings.setDefaultZoom(ZoomDensity.CLOSE);
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			settings.setDefaultZoom(ZoomDensity.MEDIUM);
		} else if (mDensity == DisplayMetrics.DENSITY_HIGH) {
			settings.setDefaultZoom(ZoomDensity.FAR);
		}

		settings.setJavaScriptEnabled(true);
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
	public void refreshUI(long taskId, final Object obj) {
		super.refreshUI(taskId, obj);

		// Results for other task ids are passed to the superclass only and ignored here.
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (this.validateXML(obj)) {
				String bs = obj.toString();
				// Only the exact value "0" hides the button, and any other value shows it; when
				// hidden, MsgContentValue keeps its previous value.
				if (StringHelp.getXMLAtt(bs, "MsgInfoMoreBtn")
						.equals("0")) {
					btn_more.setVisibility(View.GONE);
				} else {
					btn_more.setVisibility(View.VISIBLE);
					MsgContentValue = StringHelp.getXMLAtt(bs, "MsgInfoMoreContent");
				}

				String MsgList = StringHelp.getXMLAttOut(bs,
						"MsgContentListKV");
				List<MsgContent> temp = XMLUtil.DomAnalysis(MsgList,
						MsgContent.class);
				for (MsgContent item : temp) {
					inboxlist.add(item);
				}

				// The page is built from this reply's rows in temp only, not from the accumulated
				// inboxlist.
				String htmlvalue = HtmlValue(temp);
				Log.i("html", htmlvalue);
				// A null base URL and UTF-8 encoding match the charset meta tag written by
				// HtmlValue.
				wv.loadDataWithBaseURL(null, htmlvalue, "text/html", "utf-8",
						null);
			}
		}

	}

	/**
	 * Wraps the style sheet and one row per item in a single table. With an empty list it still
	 * returns a valid page holding an empty table.
	 */
	public String HtmlValue(List<MsgContent> _temp) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.5,maximum-scale=2.0,user-scalable=true\" />");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }"
				+ " table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;}"
				+ " table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}"
				+ "table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}"
				+ "table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\" width=\"100%\">");
		for (int i = 0; i < _temp.size(); i++) {
			sb.append(AddItem(i, _temp.get(i)));
		}
		sb.append("</table>");
		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * Odd indexes get the dbl class, which the style gives a grey background. Index 0 is plain, 1
	 * is grey, 2 is plain, and so on. The key goes in the 30% title cell and the value in the 70%
	 * value cell.
	 */
	public String AddItem(int i, MsgContent item) {

		StringBuilder bs = new StringBuilder();
		if (i % 2 == 1) {
			bs.append("<tr class=\"dbl\">");
		} else {
			bs.append("<tr>");
		}
		bs.append("<td class=\"title\">"); // td1开始
		bs.append(encodeText(item.key));
		bs.append("</td>"); // td1结束

		bs.append("<td class=\"value\">"); // td2开始
		bs.append(encodeText(item.Value));
		bs.append("</td>"); // td2结束

		bs.append("</tr>");
		return bs.toString();
	}

	/**
	 * String.valueOf turns a null field into the text "null". htmlEncode escapes characters such
	 * as < and &, so server text shows as literal text and not as markup inside the table.
	 */
	private static String encodeText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Validatecode is the MD5 of the decrypted userguid followed directly by the decrypted
	 * danweiguid. The same decrypted danweiguid is also sent as DanWeiGuid.
	 */
	void GetDetail() {
		HashMap<String, Object> paras = this.getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil
				.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put(
				"Validatecode",
				MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil
						.getConfigValue("userguid"))
						+ Des3Util.decryptThreeDESECB(dbUtil
								.getConfigValue("danweiguid"))));
		Msg_GetDetailTask task = new Msg_GetDetailTask(this, paras);
		getdetailtaskid = task.startTask();
	}

}
