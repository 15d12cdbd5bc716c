package com.quaralia.ztb.bizlogic.mail.task;

import android.content.Context;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.net.WCFUtil;
import com.quaralia.ztb.bizlogic.secret.Des3Util;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 获取消息列表（Msg_GetList）
 */
public class Msg_GetListTask extends EpointTask {

	public Msg_GetListTask(EpointActivityBase eab, Map<String, Object> params) {
		this(eab, params, "Msg_GetList");
	}

	/** The detail tasks send their parameters the same way to another method. */
	protected Msg_GetListTask(EpointActivityBase eab, Map<String, Object> params, String method) {
		super(eab, params);
		mcontext = (Context) eab;
		Method = method;
	}

	Context mcontext;
	final String Method;

	/**
	 * 对参数和值进行加密，拼接url：调用者放入的每个参数都发送（wcfurl、context、apkType 除外）
	 */
	public String SecretParas(String _method) {
		Map<String, Object> paras = new TreeMap<String, Object>(getParams());
		String wcfurl = paras.remove("wcfurl").toString();
		paras.remove("context");
		paras.remove("apkType");

		StringBuilder sb = new StringBuilder();
		sb.append(wcfurl).append(_method).append("?");
		for (Map.Entry<String, Object> e : paras.entrySet()) {
			Object value = e.getValue();
			sb.append(e.getKey()).append("=").append(SecretKey(value == null ? "" : value.toString())).append("&");
		}
		sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	@Override
	public Object executeInSubThread() {
		String wcfurl = SecretParas(Method);
		Log.i("WCFURL", wcfurl);
		WCFUtil webservice = new WCFUtil(mcontext, wcfurl);

		Object obj = webservice.start();

		return obj;
	}

	public String SecretKey(String value) {
		String _value = URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
		return _value;
	}

}
