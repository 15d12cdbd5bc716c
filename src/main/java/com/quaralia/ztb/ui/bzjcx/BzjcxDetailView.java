/*
 * Shows one message's details: onCreate reads the message id and user type from the launching
 * intent and starts a detail request, and refreshUI handles the matching reply by toggling the
 * more button and rendering the key/value list as an HTML table in the WebView. The more button
 * opens a second page with the extra HTML content taken from that reply.
 */
package com.quaralia.ztb.ui.bzjcx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class BzjcxDetailView extends SuperPhonePage {
	
	Button btn_more;
	WebView wv;
	String MsgGuid="";
	String UserType="";
	String MsgContentValue="";
	/**
	 * Id returned by startTask in GetDetail; refreshUI ignores any reply whose task id differs.
	 */
	long getdetailtaskid;
	List<MsgContent> inboxlist=new ArrayList<MsgContent>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentViewAndTitle(R.layout.bzjcxdetailview,"详细信息");
        MsgGuid=getIntent().getStringExtra("MsgGuid");
        UserType=getIntent().getStringExtra("UserType");
		wv=(WebView) findViewById(R.id.bzjcx_wv);
		btn_more=(Button) findViewById(R.id.btn_more);
		btn_more.setOnClickListener(this);
        GetDetail();
    }
    @Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_more) {
			Intent mintent = new Intent();
			mintent.setClass(this, MoreDetailView.class);
			// Passes the content captured from the last reply; it stays empty until a reply with a
			// MsgInfoMoreBtn other than "0" arrives.
			mintent.putExtra("HTML", MsgContentValue);
			startActivity(mintent);
		}
	}

    @Override
	@Deprecated
	public void refreshUI(long taskId, Object obj) {
		super.refreshUI(taskId, obj);
		// Only the reply to this page's own detail request is handled, and only when validateXML
		// accepts it.
		if(taskId==getdetailtaskid)
		{
			  Log.i("BS", String.valueOf(obj));
			if(this.validateXML(obj))
			{		
				String bs=obj.toString();
				String MsgList=StringHelp.getXMLAttOut(bs, "MsgContentListKV");
				String MsgInfoMoreBtn = StringHelp.getXMLAtt(bs, "MsgInfoMoreBtn");
				// "0" hides the more button; any other value shows it.
				if (MsgInfoMoreBtn.equals("0"))
				{
					btn_more.setVisibility(View.GONE);
				}
				else
				{
					btn_more.setVisibility(View.VISIBLE);
					MsgContentValue = StringHelp.getXMLAtt(bs, "MsgInfoMoreContent");
				}
				// The MsgContentListKV block is parsed into MsgContent items that become the table
				// rows.
				List<MsgContent> temp=XMLUtil.DomAnalysis(MsgList, MsgContent.class);
				String htmlvalue=HtmlValue(temp);
				Log.i("html", htmlvalue);
				// A null base URL and explicit UTF-8 encoding render the generated markup as a
				// standalone page.
				wv.loadDataWithBaseURL(null,htmlvalue, "text/html", "utf-8", null);
				}
			}
		}
    /**
     * Wraps all rows in one table whose embedded CSS styles the title and value cells; an empty
     * list yields an empty table.
     */
    public String  HtmlValue(List<MsgContent> _temp)
    {
    	StringBuilder sb=new StringBuilder();
    	sb.append("<html>");
		sb.append("<style  type=\"text/css\"> table{border: \"0\"; }  table.cqul td.title{height:38;width:30%; word-wrap: break-word;word-break: normal;color: #3078c0;text-align: left;} table.cqul tr.dbl .title{width:30%;background-color: rgb(242,243,246);}table.cqul tr .value{ word-wrap: break-word;word-break: normal;text-align: left;color: #666;}table.cqul tr.dbl .value{width:70%;background-color: rgb(242,243,246);}</style>");
		sb.append("<table class=\"cqul\" cellspacing=\"0\"  width =\"100%\">");
		for(int i=0;i<_temp.size();i++)
		{
			sb.append(AddItem(i, _temp.get(i)));
		}
		sb.append("</table>");
    	sb.append("</html>");
    	return sb.toString();
    }
    
    public String AddItem(int i,MsgContent item)
    {
    	StringBuilder bs=new StringBuilder();
    	// Odd rows get the dbl class, so with rows 0, 1 and 2 only row 1 receives the grey
    	// background from the stylesheet.
    	if(i%2==1)
    	{
    		bs.append("<tr class=\"dbl\">");
    	}
    	else
    	{
    		bs.append("<tr>");
    	}
    	bs.append("<td class=\"title\">");
    	bs.append(htmlText(item.key));
    	bs.append("</td>");
    	bs.append("<td class=\"value\">");
    	bs.append(htmlText(item.Value));
    	bs.append("</td>");
    	bs.append("</tr>");
    	return bs.toString();
    }
    
    /**
     * HTML-escapes the value so markup from the reply shows as text; a null key or value becomes
     * the literal text null via String.valueOf.
     */
    private static String htmlText(Object text)
    {
    	return TextUtils.htmlEncode(String.valueOf(text));
    }
    
    void GetDetail()
    {
    	HashMap<String,Object> paras=this.getPassMap();
    	paras.put("DanWeiGuid", Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid")));
    	paras.put("UseType", UserType);
    	paras.put("MsgGuid", MsgGuid);
    	// Validatecode is the MD5 of the decrypted user guid followed by the decrypted unit guid,
    	// both read from stored config.
    	paras.put("Validatecode", MD5Util.MD5Encode(Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("userguid"))+Des3Util.decryptThreeDESECB(dbUtil.getConfigValue("danweiguid"))));
    	getdetailtaskid= new Msg_GetDetailTask(this, paras).startTask();
    }
}
