/*
 * Calls the TB_HuiYuanJF service for one message, passing UserGuid, DanWeiGuid, NianXian, MsgGuid
 * and Validatecode from the task parameters. SecretParas encrypts and URL-encodes each value with
 * SecretKey and appends them to wcfurl after the method name. executeInSubThread sends that URL
 * through WCFUtil and returns the raw response as the task result.
 */
package com.quaralia.ztb.hbct.wyxf.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

public class TB_HuiYuanJF_Task extends EpointTask {

  Context mcontext;

  public TB_HuiYuanJF_Task(EpointActivityBase eab, Map<String, Object> params) {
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

    // All five keys, plus wcfurl, must be in the parameter map; any missing key throws
    // NullPointerException at toString.
    String UserGuid = SecretKey(paras.get("UserGuid").toString());
    String DanWeiGuid = SecretKey(paras.get("DanWeiGuid").toString());
    String NianXian = SecretKey(paras.get("NianXian").toString());
    String MsgGuid = SecretKey(paras.get("MsgGuid").toString());
    String Validatecode = SecretKey(paras.get("Validatecode").toString());
    String wcfurl = paras.get("wcfurl").toString();

    return wcfurl + _method + "?" + "UserGuid=" + UserGuid + "&DanWeiGuid=" + DanWeiGuid + "&NianXian=" + NianXian
        + "&MsgGuid=" + MsgGuid + "&Validatecode=" + Validatecode;
  }

  /**
   * 执行请求
   */
  @Override
  public Object executeInSubThread() {
	String Method = "TB_HuiYuanJF";
	String wcfurl = SecretParas(Method);
	
	Log.i("WCFURL", wcfurl);

	// The URL logged above holds only encrypted values, apart from wcfurl and the method name.
	WCFUtil webservice = new WCFUtil(mcontext, wcfurl);
	return webservice.start();
  }

  /**
   * 对数据进行加密 str类型
   */
  public String SecretKey(String value) {
    return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
  }

}
