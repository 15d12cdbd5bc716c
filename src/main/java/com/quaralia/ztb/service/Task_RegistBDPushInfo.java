/*
 * Background task making the same registration call as Task_BindBDPush, except that the service
 * URL comes from a string resource. The resource is read through the activity passed to the
 * constructor, while Utils.setBind uses the separate "context" param. It needs the params
 * "userguid", "channelid", "userid" and "context". It returns an empty string whatever the
 * outcome, so success shows only in the stored bind state.
 */
package com.quaralia.ztb.service;

import android.content.Context;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztbhb.R;

import java.util.Map;

public class Task_RegistBDPushInfo extends EpointTask {
    Context con;

    public Task_RegistBDPushInfo(EpointActivityBase activity, Map<String, Object> params) {
        super(activity, params);
        // The activity is kept as a Context so the subthread can look up the URL resource.
        con = (Context) activity;
    }

    @Override
    public Object executeInSubThread() {
        String userguid = getParams().get("userguid").toString();
        String channelid = getParams().get("channelid").toString();
        String userid = getParams().get("userid").toString();
        Context context = (Context) getParams().get("context");
        String Epoint_MobileManager_URL = con.getResources().getString(R.string.Epoint_MobileManager_URL);
        String manageNS = "http://server.service.axis2";
        WebServiceUtilDAL webservice = new WebServiceUtilDAL(Epoint_MobileManager_URL, "registBDAndroidPushInfo",
                manageNS);
        webservice.addProperty("userguid", userguid);
        webservice.addProperty("channelId", channelid);
        webservice.addProperty("userid", userid);
        String bs = webservice.start();
        // Status is compared without regard to case, and only after a null reply is ruled out.
        if (bs != null && "true".equals(StringHelp.getXMLAtt(bs, "Status").toLowerCase())) {
            Utils.setBind(context, true);
        }
        return "";
    }
}
