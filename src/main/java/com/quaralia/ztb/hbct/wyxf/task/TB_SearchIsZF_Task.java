/*
 * Asks the TB_SearchIsZF service for the orders tied to a message, then checks each order with
 * SunMd5.allinpaySearch. The request URL is built as in the other tasks, from encrypted UserGuid,
 * DanWeiGuid, MsgGuid and Validatecode. The task result is Boolean true when every order query
 * returns a string starting with ERRORCODE, and Boolean false when any does not or when InfoList
 * holds no entries. It is null when the service returned nothing, so callers must check the type.
 */
package com.quaralia.ztb.hbct.wyxf.task;

import AllinpayMain.SunMd5;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.hbct.wyxf.model.SearchInfoModel;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TB_SearchIsZF_Task extends EpointTask {

  Context mcontext;

  public TB_SearchIsZF_Task(EpointActivityBase eab, Map<String, Object> params) {
    super(eab, params);
    mcontext = (Context) eab;
  }

  /**
   * 对参数进行加密 拼接URL地址
   * 
   * @param _method 服务名称
   * @return 完整的URL地址
   */
  public String SecretParas(String _method) {
    Map<String, Object> paras = getParams();

    String UserGuid = SecretKey(paras.get("UserGuid").toString());
    String DanWeiGuid = SecretKey(paras.get("DanWeiGuid").toString());
    String MsgGuid = SecretKey(paras.get("MsgGuid").toString());
    String Validatecode = SecretKey(paras.get("Validatecode").toString());
    String wcfurl = paras.get("wcfurl").toString();

    return wcfurl + _method + "?" + "UserGuid=" + UserGuid + "&DanWeiGuid=" + DanWeiGuid + "&MsgGuid=" + MsgGuid
        + "&Validatecode=" + Validatecode;
  }

  /**
   * 执行请求
   */
  @Override
  public Object executeInSubThread() {
	String Method = "TB_SearchIsZF";
	String wcfurl = SecretParas(Method);
	
	Log.i("WCFURL", wcfurl);
	
	String result = new WCFUtil(mcontext, wcfurl).start();
	
	if (result != null) {
	  List<SearchInfoModel> listtemp = new ArrayList<SearchInfoModel>();
	  String dllvalue = StringHelp.getXMLAttOut(result, "InfoList");
	  listtemp = XMLUtil.DomAnalysis(dllvalue, SearchInfoModel.class);
	  if (listtemp.size() > 0) {
		String res = "";
		// 任一订单查询未返回错误码即视为未支付完成
		for (SearchInfoModel info : listtemp) {
		  // The first time argument is the current time and the second is the order's own
		  // orderDatetime, both formatted by getdateStr.
		  res = SunMd5.allinpaySearch(info.merchantId, info.orderNo, getdateStr(new Date()),
		      getdateStr(new Date(info.orderDatetime)));
		  if (!res.startsWith("ERRORCODE")) {
			// Stops at the first order whose query does not start with ERRORCODE, so later orders
			// are not queried.
			return false;
		  }
		}
		return true;
	  }
	  return false;
	}
	return result;
  }

  /**
   * 对数据进行加密 str类型
   */
  public String SecretKey(String value) {
    return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
  }

  /**
   * Formats a time as yyyyMMdd followed by HHmmss, a 14-digit string in the default time zone; a
   * time of 09:05:07 ends in 090507.
   */
  public String getdateStr(Date current) {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	String year = sdf.format(current);

	SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
	String dateString = formatter.format(current);

	String nowtime = year + dateString;
	return nowtime;
  }

}
