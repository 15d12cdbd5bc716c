/*
 * Background task that registers a user's push channel with a web service whose URL comes from the
 * caller's params. It needs the params "userguid", "channelid", "userid", "url" and "context"; a
 * missing string key throws on toString. If the reply's Status reads "true" in any letter case,
 * Utils.setBind records the binding for the given context. The raw reply string is returned to the
 * caller, and it is null when there was no reply.
 */
package com.quaralia.ztb.service;

import android.content.Context;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

/**
 * 绑定百度推送
 * 
 */
public class Task_BindBDPush extends EpointTask {
	Context con;

	public Task_BindBDPush(EpointActivityBase activity,
			Map<String, Object> params) {
		super(activity, params);
	}

	@Override
	public Object executeInSubThread() {
		Map<String, Object> params = getParams();
		String userguid = params.get("userguid").toString();
		String channelid = params.get("channelid").toString();
		String userid = params.get("userid").toString();
		Context context = (Context) params.get("context");
		String Epoint_MobileManager_URL = params.get("url").toString();
		String manageNS = "http://server.service.axis2";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(
				Epoint_MobileManager_URL, "registBDAndroidPushInfo", manageNS);
		webservice.addProperty("userguid", userguid);
		webservice.addProperty("channelId", channelid);
		webservice.addProperty("userid", userid);
		String bs = webservice.start();
		// A null reply is skipped before the Status attribute is read.
		if (bs != null
				&& "true".equals(StringHelp.getXMLAtt(bs, "Status")
						.toLowerCase())) {
			Utils.setBind(context, true);
		}

		return bs;
	}
}
