/*
 * Logs a user in through the remote UserLogin method. SecretParas reads the credentials and device
 * details from the task params and encrypts each with SecretKey. It then appends them as query
 * parameters to wcfurl plus the method name. executeInSubThread passes the finished URL to WCFUtil
 * and returns whatever start() yields.
 */
package com.quaralia.ztb.bizlogic.login.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

public class LoginTask extends EpointTask {
	/**
	 * The activity given to the constructor, kept as the Context that WCFUtil needs.
	 */
	Context mcontext;

	public LoginTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		mcontext = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {

		// WebServiceMethods
		String Method = "UserLogin";

		// 传入相应的参数
		String wcfurl = SecretParas(Method);
		// Only the method name is logged, so the URL holding the encrypted password is not written
		// out.
		Log.i("WCFURL", Method);

		// 调用
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);
		return webservice.start();
	}

	/**
	 * 对参数和值进行加密
	 */
	public String SecretParas(String _method) {
		// All ten listed keys and wcfurl must be present and non-null, or toString() throws
		// NullPointerException. Values that are not strings are turned into text by their
		// toString() before encryption.
		Map<String, Object> paras = getParams();
		String LoginID = SecretKey(paras.get("LoginID").toString());
		String ClientID = SecretKey(paras.get("ClientID").toString());
		String PhoneType = SecretKey(paras.get("PhoneType").toString());
		String Password = SecretKey(paras.get("Password").toString());
		String DeviceId= SecretKey(paras.get("DeviceId").toString());
		String OSVersion=SecretKey(paras.get("OSVersion").toString());
		String SoftwareVersion=SecretKey(paras.get("SoftwareVersion").toString());
		String ManuFacturer=SecretKey(paras.get("ManuFacturer").toString());
		String InfoArea=SecretKey(paras.get("InfoArea").toString());
		String Validatecode = SecretKey(paras.get("Validatecode").toString());
        String wcfurl=paras.get("wcfurl").toString();
      
		StringBuilder sb = new StringBuilder();
		// Parameter order differs from the read order above, with Password placed second; the
		// remote method matches values by name, so only the names need to stay fixed.
		sb.append(wcfurl).append(_method).append("?").append("LoginID=").append(LoginID).append("&Password=")
		.append(Password).append("&ClientID=").append(ClientID)
		.append("&PhoneType=").append(PhoneType).append("&DeviceId=").append(DeviceId)
		.append("&OSVersion=").append(OSVersion)
		.append("&SoftwareVersion=").append(SoftwareVersion)
		.append("&ManuFacturer=").append(ManuFacturer)
		.append("&InfoArea=").append(InfoArea)
		.append("&Validatecode=").append(Validatecode);
		return sb.toString();
	}

	public String SecretKey(String value) {
		// Each value is 3DES-ECB encrypted, URL-encoded with the platform default charset, and
		// stripped of every "%0A", so ciphertext containing line feeds still forms a single-line
		// query value.
		String svalue = Des3Util.encryptThreeDESECB(value);
		svalue = URLEncoder.encode(svalue);
		return svalue.replace("%0A", "");
	}
}
