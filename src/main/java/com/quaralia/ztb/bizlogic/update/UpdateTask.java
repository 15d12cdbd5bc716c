/*
 * Asks the service's User_Update method about a newer version. executeInSubThread builds a GET URL
 * from the caller's parameter map, with each value 3DES-encrypted and URL-encoded by SecretKey,
 * sends it through WCFUtil and returns what start gives back.
 */
package com.quaralia.ztb.bizlogic.update;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 版本更新任务
 */
public class UpdateTask extends EpointTask {
	
	Context mcontext;
	
	public UpdateTask(EpointActivityBase activity, Map<String, Object> params) {
		super(activity, params);
		// The activity is kept as a Context for WCFUtil, so the cast fails unless the activity is
		// one.
		this.mcontext = (Context) activity;
	}

	@Override
	public Object executeInSubThread() {
		String Method = "User_Update";
		String wcfurl = SecretParas(Method);
		Log.i("WCFURL", wcfurl);
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);
		return webservice.start();
	}
	
	/**
	 * Every key read here must be in the map, or toString throws NullPointerException. The map key
	 * is spelled PhoneSytem but is sent as PhoneSystem.
	 */
	public String SecretParas(String _method) {
		Map<String, Object> paras = this.getParams();
		String SoftwareVersion = SecretKey(paras.get("SoftwareVersion").toString());
		String InfoArea = SecretKey(paras.get("InfoArea").toString());
		String PhoneSytem = SecretKey(paras.get("PhoneSytem").toString());
		String Validatecode = SecretKey(paras.get("Validatecode").toString());

		String wcfurl = paras.get("wcfurl").toString(); 

		// The method name is appended straight to wcfurl, so the base must already end with its
		// separator; a base ending in "/" gives base + "User_Update?SoftwareVersion=...".
		return new StringBuilder(wcfurl).append(_method).append("?").append("SoftwareVersion=").append(SoftwareVersion).append("&InfoArea=").append(InfoArea)
				.append("&PhoneSystem=").append(PhoneSytem).append("&Validatecode=").append(Validatecode).toString();
	}

	public String SecretKey(String value) {
		return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
	}

}
