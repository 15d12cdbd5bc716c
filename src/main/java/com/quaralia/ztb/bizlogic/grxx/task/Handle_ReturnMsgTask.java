/*
 * Sends a user's message text to the remote Handle_ReturnMsg method. SecretParas turns the task
 * params into a query-string URL with each value encrypted. executeInSubThread passes that URL to
 * WCFUtil and returns the result of start() unchanged.
 */
package com.quaralia.ztb.bizlogic.grxx.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

public class Handle_ReturnMsgTask extends EpointTask {

	Context mcontext;

	public Handle_ReturnMsgTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		mcontext = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {

		// WebServiceMethods
		String Method = "Handle_ReturnMsg";

		// 传入相应的参数
		String wcfurl = SecretParas(Method);
		// Logs the whole URL built above, including the encrypted parameter values.
		Log.i("WCFURL", wcfurl);

		// 调用
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);
		return webservice.start();

	}
	
	/**
	 * 对参数和值进行加密
	 */
	public String SecretParas(String _method) {
		// Each of UserGuid, DanWeiGuid, UserReturnMsg, Validatecode and wcfurl must be present and
		// non-null, or toString() throws NullPointerException. Only wcfurl stays unencrypted and
		// is prefixed directly to the method name.
		Map<String, Object> paras = getParams();
		String UserGuid = SecretKey(paras.get("UserGuid").toString());
		String DanWeiGuid = SecretKey(paras.get("DanWeiGuid").toString());		
		String UserReturnMsg = SecretKey(paras.get("UserReturnMsg").toString());
		String Validatecode = SecretKey(paras.get("Validatecode").toString());

		String wcfurl = paras.get("wcfurl").toString();

		StringBuilder sb = new StringBuilder();
		sb.append(wcfurl).append(_method).append("?").append("UserGuid=").append(UserGuid)
				.append("&DanWeiGuid="+DanWeiGuid).append("&UserReturnMsg=").append(UserReturnMsg)
				.append("&Validatecode=").append(Validatecode);
		return sb.toString();
	}

	public String SecretKey(String value) {
		String svalue = Des3Util.encryptThreeDESECB(value);
		// Encrypts with Des3Util, URL-encodes the result, then strips every "%0A" (an encoded line
		// feed) so the value has no line breaks.
		svalue = URLEncoder.encode(svalue);
		return svalue.replace("%0A", "");
	}
}
