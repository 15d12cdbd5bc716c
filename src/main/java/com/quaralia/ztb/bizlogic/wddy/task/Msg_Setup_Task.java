/*
 * Sends a user's settings to the service's Msg_Setup method. It builds the same kind of encrypted
 * GET URL as the settings read task, adds SetupInfo between UseType and Validatecode, and returns
 * what WCFUtil.start yields.
 */
package com.quaralia.ztb.bizlogic.wddy.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

public class Msg_Setup_Task extends EpointTask {

	Context mcontext;

	public Msg_Setup_Task(EpointActivityBase activity, Map<String, Object> params) {
		super(activity, params);
		this.mcontext = (Context) activity;
	}

	@Override
	public Object executeInSubThread() {
		String Method = "Msg_Setup";
		String wcfurl = SecretParas(Method);
		Log.i("WCFURL", wcfurl);
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);
		return webservice.start();
	}
	
	public String SecretParas(String _method) {
		Map<String, Object> paras = this.getParams();
		String UserGuid = SecretKey(paras.get("UserGuid").toString());
		String DanWeiGuid = SecretKey(paras.get("DanWeiGuid").toString());
		String UseType = SecretKey(paras.get("UseType").toString());
		// SetupInfo travels in the query string like the other values, so its whole encrypted form
		// ends up in the URL.
		String SetupInfo = SecretKey(paras.get("SetupInfo").toString());
		String Validatecode = SecretKey(paras.get("Validatecode").toString());

		String wcfurl = paras.get("wcfurl").toString();

		return new StringBuilder(wcfurl).append(_method).append("?").append("UserGuid=").append(UserGuid).append("&DanWeiGuid=").append(DanWeiGuid)
				.append("&UseType=").append(UseType).append("&SetupInfo=").append(SetupInfo).append("&Validatecode=").append(Validatecode).toString();
	}

	/**
	 * Same encoding as the other tasks: 3DES ECB first, then URL-encoding, then removal of any
	 * %0A.
	 */
	public String SecretKey(String value) {
		return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
	}

}
