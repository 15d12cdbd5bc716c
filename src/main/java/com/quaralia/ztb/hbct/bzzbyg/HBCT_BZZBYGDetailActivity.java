/*
 * Shows the full content of one message in a WebView. onCreate reads the MsgGuid, UseType and
 * DanWeiType extras and starts a detail request. refreshUI takes MsgInfoMoreContent from the
 * reply, keeps it in MsgContentValue and loads it as HTML. The more button passes that same HTML
 * on to MoreDetailView.
 */
package com.quaralia.ztb.hbct.bzzbyg;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.quaralia.androidmobile.core.string.StringHelp;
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

public class HBCT_BZZBYGDetailActivity extends SuperPhonePage {
	String MsgGuid = "";
	String UserType = "";
	String DanWeiType;
	List<MsgContent> inboxlist = new ArrayList<MsgContent>();
	WebView wv;
	Button btn_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentViewAndTitle(R.layout.bzjcxdetailview, "详细信息");
		MsgGuid = this.getIntent().getStringExtra("MsgGuid");
		UserType = this.getIntent().getStringExtra("UseType");
		DanWeiType = this.getIntent().getStringExtra("DanWeiType");
		wv = (WebView) findViewById(R.id.bzjcx_wv);
		wv.getSettings().setJavaScriptEnabled(true);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
		GetDetail();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_more) {
			Intent mintent = new Intent();
			mintent.setClass(this, MoreDetailView.class);
			// MsgContentValue stays empty until the reply arrives, so an early tap opens
			// MoreDetailView with empty HTML.
			mintent.putExtra("HTML", MsgContentValue);
			startActivity(mintent);
		}
	}

	long getdetailtaskid;

	@Deprecated
	@Override
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Only the reply of this screen's own detail task is handled, and nothing changes if
		// validateXML rejects it.
		if (taskId == getdetailtaskid) {
			Log.i("BS", String.valueOf(obj));
			if (validateXML(obj)) {
				MsgContentValue = StringHelp.getXMLAtt(obj.toString(), "MsgInfoMoreContent");
				MsgContentValue = StringHelp.XMLSwitchedOrigion(MsgContentValue);
				// The content is loaded as UTF-8 HTML with no base URL.
				wv.loadDataWithBaseURL(null, MsgContentValue, "text/html", "utf-8", null);
			}
		}
	}

	String MsgContentValue = "";

	/**
	 * Builds a two-column HTML table with its own CSS, one row per item, with titles in the left
	 * 30% and values in the right 70%.
	 */
	public String HtmlValue(List<MsgContent> _temp) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\"  width =\"100%\">");
		for (int i = 0; i < _temp.size(); i++) {
			sb.append(AddItem(i, _temp.get(i)));
		}
		sb.append("</table>");
		sb.append("</html>");
		return sb.toString();
	}

	public String AddItem(int i, MsgContent item) {
		StringBuilder bs = new StringBuilder();
		// Odd rows get the dbl class, which the CSS shades, so items 0, 1 and 2 come out plain,
		// shaded, plain.
		if (i % 2 == 1) {
			bs.append("<tr class=\"dbl\">");
		} else {
			bs.append("<tr>");
		}
		bs.append("<td class=\"title\">");
		bs.append(item.key);
		bs.append("</td>");
		bs.append("<td class=\"value\">");
		bs.append(item.Value);
		bs.append("</td>");
		bs.append("</tr>");
		return bs.toString();
	}

	/**
	 * Fills the pass map with the decrypted unit guid and the intent values. Validatecode is MD5
	 * of the decrypted user guid followed by the decrypted unit guid. The task id is kept so
	 * refreshUI can match the reply.
	 */
	void GetDetail() {
		HashMap<String, Object> paras = getPassMap();
		paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
		paras.put("UseType", UserType);
		paras.put("MsgGuid", MsgGuid);
		paras.put("DanWeiType", DanWeiType);
		paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))
				+ Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
		getdetailtaskid = new Msg_GetDetailTask(this, paras).startTask();
	}
}
