package com.quaralia.ztb.bizlogic.net;

import android.content.Context;
import android.util.Log;

import com.quaralia.frame.core.net.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls one WCF method: the url already holds the method and its encrypted parameters.
 */
public class WCFUtil {
	Context mcontext;
	String url;

	public WCFUtil(Context context, String url) {
		this.mcontext = context;
		this.url = url;
	}

	/**
	 * POST a form body (name=value&...) to the url; returns the answer text, or null on any failure.
	 */
	public String post(String body) {
		return NetUtil.httpPost(url, body, "application/x-www-form-urlencoded");
	}

	/**
	 * GET the url; returns the answer text, or null on any failure.
	 */
	public String start() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			Log.e("WCFUtil", "request failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
