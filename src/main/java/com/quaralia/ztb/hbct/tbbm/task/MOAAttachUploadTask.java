/*
 * Uploads a list of attachment files one after another and reports a single Boolean success.
 * execute fetches a request token once, formats the upload URL with the token and the public
 * fields, then posts each entry: a file without attachGuid goes up as a multipart post through
 * HttpUtil, one with an attachGuid goes through MOAAttachUploadAction.PostAttachToService using
 * only the URL. The fields, including attches, must be set before execute runs. An empty list
 * returns true without any request.
 */
package com.quaralia.ztb.hbct.tbbm.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.net.HttpUtil;
import com.quaralia.frame.core.task.BaseTask;
import com.quaralia.ztb.hbct.tbbm.action.MOAAttachUploadAction;
import com.quaralia.ztb.hbct.tbbm.action.MOACommonAction;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.ztbhb.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 上传电子件附件
 * 
 */
public class MOAAttachUploadTask extends BaseTask {
	public String BiaoDuanGuid;
	public String UserGuid;
	public String LeiXing;
	public List<HashMap<String, Object>> attches;
	public Context context;
	/**
	 * clientGuid, type and context are not read by execute.
	 */
	public String clientGuid = "";

	public String type = "";
	public String TAG = "ddd";

	public MOAAttachUploadTask(int what, BaseTaskCallBack callBack) {
		super(what, callBack);
	}

	@Override
	public Object execute() {
		boolean isUploadSuccess = true;
		// One token is fetched and shared by every upload in this run.
		String validata = MOACommonAction.getMobileOARequestToken();
		// The four %s slots are filled in order with the token, UserGuid, LeiXing and
		// BiaoDuanGuid; the values are inserted as they are, without URL encoding.
		String url = AppUtil.getApplicationContext().getString(R.string.app_attach_service) + "/TB_UpLoadDianZiJian?ValidateData=%s&UserGuid=%s&LeiXing=%s&BiaoDuanGuid=%s";
		for (HashMap<String, Object> map : attches) {
			String guid = "";
			if (map.get("attachGuid") != null) {
				guid = map.get("attachGuid").toString();
			}
			// Every entry must carry non-null path and name values, since toString on a missing
			// entry throws NullPointerException.
			String filepath = map.get("path").toString();
			map.get("name").toString();
			// The formatted URL is the same for every entry because none of its values change
			// inside the loop.
			String seamurl = String.format(url, validata, UserGuid, LeiXing, BiaoDuanGuid);
			// 日志中隐藏请求令牌
			Log.i(TAG, "execute:seamurl= " + String.format(url, "***", UserGuid, LeiXing, BiaoDuanGuid));
			List<File> files = new ArrayList<File>();
			files.add(new File(filepath));
			String bs = null;
			try {
				// An empty or absent attachGuid selects the file post; any other guid sends only
				// the URL, and the file at filepath is not read.
				if (TextUtils.isEmpty(guid)) {
					bs = HttpUtil.post(seamurl, new HashMap(), files);
				} else {
					bs = MOAAttachUploadAction.PostAttachToService(seamurl);
				}

				Log.i(TAG, "execute:bs= " + bs);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Stops at the first failure; files already uploaded stay uploaded, e.g. with three
			// entries and the second failing, the first is sent, the third is never tried and the
			// result is false.
			if (bs == null) {
				isUploadSuccess = false;
				break;
			}
			// The reply must be a JSON object with ReturnInfo.Code and BusinessInfo.Code both
			// equal to "1"; a missing member or non-JSON text throws instead of returning false.
			JsonObject returnJsonObject = new JsonParser().parse(bs).getAsJsonObject();
			JsonObject returnInfo = returnJsonObject.get("ReturnInfo").getAsJsonObject();
			String returnCode = returnInfo.get("Code").getAsString();
			if (!returnCode.equals("1")) {
				isUploadSuccess = false;
				break;
			}
			JsonObject businessInfo = returnJsonObject.getAsJsonObject("BusinessInfo").getAsJsonObject();
			String businessCode = businessInfo.get("Code").getAsString();
			if (!businessCode.equals("1")) {
				isUploadSuccess = false;
				break;
			}

		}
		return isUploadSuccess;
	}

}
