package com.quaralia.ztb.bizlogic.net;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.ztb.bizlogic.secret.Des3Util;
import com.quaralia.ztb.bizlogic.secret.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Uploads the head picture at HeadImagePath (Base64) with the WCF method Handle_UpHeadImage.
 * The picture is too big for a query string, so the encrypted parameters go as a POST form body.
 */
public class UpHeadImageTask extends EpointTask {
	Context mcontext;

	public UpHeadImageTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
		mcontext = (Context) eab;
	}

	@Override
	public Object executeInSubThread() {
		String Method = "Handle_UpHeadImage";
		Map<String, Object> paras = getParams();
		String wcfurl = paras.get("wcfurl").toString() + Method;
		Log.i("WCFURL", wcfurl);
		String body;
		try {
			body = SecretParas(paras);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new WCFUtil(mcontext, wcfurl).post(body);
	}

	/**
	 * 对参数和值进行加密，拼成表单
	 */
	public String SecretParas(Map<String, Object> paras) throws IOException {
		String userguid = paras.containsKey("UserGuid") ? paras.get("UserGuid").toString() : "";
		String danweiguid = paras.containsKey("DanWeiGuid") ? paras.get("DanWeiGuid").toString() : "";
		String image = Base64.encodeToString(readFile(paras.get("HeadImagePath").toString()), Base64.NO_WRAP);

		StringBuilder sb = new StringBuilder();
		sb.append("UserGuid=").append(SecretKey(userguid)).append("&DanWeiGuid=").append(SecretKey(danweiguid))
				.append("&Name=").append(SecretKey(paras.get("Name").toString()))
				.append("&HeadImage=").append(SecretKey(image))
				.append("&Validatecode=").append(SecretKey(MD5Util.MD5Encode(userguid + danweiguid)));
		return sb.toString();
	}

	byte[] readFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	public String SecretKey(String value) {
		return URLEncoder.encode(Des3Util.encryptThreeDESECB(value)).replace("%0A", "");
	}
}
