/*
 * Asks the TB_GetCodeItem service for the items of one code list named by CodeName. SecretParas
 * encrypts UserGuid, DanWeiGuid, CodeName and Validatecode through SecretKey and appends them
 * after wcfurl and the method name; executeInSubThread logs the URL under WCFURL and returns what
 * WCFUtil.start produces.
 */
package com.quaralia.ztb.hbct.tbbm.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * @ClassName HNCT_TB_GetCodeItemTask
 * @PackageName com.quaralia.ztb.hbct.tbbm.task
 */
public class HNCT_TB_GetCodeItemTask extends EpointTask {

	public HNCT_TB_GetCodeItemTask(EpointActivityBase eab, Map<String, Object> paras) {
		super(eab, paras);
		// The cast makes the activity the Context given to WCFUtil; a non-Context activity fails
		// here.
		mcontext = (Context) eab;

	}

	Context mcontext;

	public String SecretParas(String _method) {

		Map<String, Object> paras = getParams();

		// 该对象的方法方法名
		String Method = _method;
		// 需要加密的参数包括UserGuid和DanWeiGuid等
		String UserGuid = SecretKey(paras.get("UserGuid").toString());
		// All four values and wcfurl must be in the map and non-null, since toString on a missing
		// key throws NullPointerException.
		String DanWeiGuid = SecretKey(paras.get("DanWeiGuid").toString());

		String CodeName = SecretKey(paras.get("CodeName").toString());

		String Validatecode = SecretKey(paras.get("Validatecode").toString());

		// 得到HBCT WCFURL
		String wcfurl = paras.get("wcfurl").toString();
		// 拼接url
		StringBuilder sb = new StringBuilder();
		// wcfurl is used verbatim, so the method name is joined directly to it with no separator
		// added.
		sb.append(wcfurl).append(Method).append("?").append("UserGuid=").append(UserGuid).append("&DanWeiGuid=")
				.append(DanWeiGuid).append("&CodeName=").append(CodeName).append("&Validatecode=").append(Validatecode);

		return sb.toString();
	}

	@Override
	public Object executeInSubThread() {
		String Method = "TB_GetCodeItem";
		String wcfurl = SecretParas(Method);
		Log.i("WCFURL", wcfurl);
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);

		return webservice.start();
	}

	/**
	 * Encrypts with Des3Util, URL-encodes, and drops every %0A so an encoded line feed cannot end
	 * up inside a query value.
	 */
	public String SecretKey(String value) {
		return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
	}

}
