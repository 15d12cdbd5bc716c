/*
 * Sends JSON requests to a service endpoint and parses the reply. request builds the URL from a
 * base and a method name, then wraps the parameters with a validation token through
 * getRequestJson. It posts the result, logs the request and the reply, and returns the reply as a
 * JsonObject or null. The token is the stored config value under KEY_Token, or a generated one
 * when none is stored.
 */
package com.quaralia.ztb.hbct.tbbm.action;

import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.frame.core.net.NetUtil;
import com.quaralia.frame.core.security.EncryptUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.ztbhb.R;

public class MOACommonAction {
    /**
     * 服务器请求的token
     */
    public final static String KEY_Token = "MOAConfigKeys_Token";

    /**
     * Falls back to EncryptUtil.getToken only when the config value is null or empty; the
     * generated token is not stored back here.
     */
    public static String getMobileOARequestToken(){
        String requestToken = FrmDBService.getConfigValue(KEY_Token);
        if(TextUtils.isEmpty(requestToken))
        {
            requestToken=EncryptUtil.getToken("YOUR_APP_ID","YOUR_APP_SECRET");
        }
        return requestToken;

    }

    public static JsonObject request(JsonElement paras,String methodName){
        String baseURL = AppUtil.getApplicationContext().getString(R.string.app_attach_service);

        return request(paras,methodName,baseURL);
    }
    public static JsonObject request(JsonElement paras,String methodName,String baseURL){
        try {
            // An empty base URL is replaced by the app_attach_service resource URL through the
            // two-argument overload.
            if (TextUtils.isEmpty(baseURL)) {
                return request(paras, methodName);
            }
            String requestURL=baseURL;
            // The method name is appended only when the base does not already end with it, so base
            // svc with GetList gives svc/GetList, while svc/GetList stays as it is.
            if(!requestURL.endsWith(methodName))
            {
                requestURL+="/"+methodName;
            }
            String requestBody= getRequestJson(paras).toString();

            // the request body carries the token, so only the parameters are logged
            Log.i("requestURL",requestURL);
            Log.i("requestBody",String.valueOf(paras));
			MOABaseAction.writeLogThread("请求的接口地址－>", requestURL + "请求的参数－>" + paras);
            
            String bs = NetUtil.httpPost(requestURL, requestBody, "application/json");
            
            MOABaseAction.writeLogThread("请求接口返回数据－>", bs);
            // A null reply, a reply that is not a JSON object, or any exception above all end in a
            // null return.
            if(bs != null)
            {
            	 Log.i("bs",bs);
                 JsonParser parser = new JsonParser();
                 return parser.parse(bs).getAsJsonObject();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Produces an object of the form ValidateData plus paras, with a token looked up on every
     * call.
     */
    public static JsonElement getRequestJson(JsonElement paras) {
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("ValidateData", getMobileOARequestToken());
        requestJson.add("paras", paras);
        return requestJson;
    }
}
