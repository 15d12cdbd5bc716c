/*
 * Builds a SOAP 1.1 request from a method name, a namespace and ordered name/value pairs, POSTs it
 * to the URL and returns the raw response body. Properties pile up through addProperty and every
 * start() sends all of them. start() runs on the calling thread and blocks on the network, so it
 * belongs off the main thread.
 */
package com.quaralia.androidmobile.core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework's SOAP client: a plain SOAP 1.1 call over HttpURLConnection.
 * Body: Envelope/Body/&lt;ns:method xmlns:ns="namespace"&gt; with one unqualified child per property.
 */
public class WebServiceUtilDAL {

	private final String url;
	private final String method;
	private final String namespace;
	/**
	 * Kept in insertion order; each entry is {name, value} and becomes one child element in that
	 * order.
	 */
	private final List<String[]> properties = new ArrayList<String[]>();

	public WebServiceUtilDAL(String url, String method, String namespace) {
		this.url = url;
		this.method = method;
		this.namespace = namespace;
	}

	public void addProperty(String name, String value) {
		properties.add(new String[] { name, value });
	}

	/** Posts the call; the response body text, or null when the call fails. */
	public String start() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// Only the namespace and the values are escaped; the method and property names are written
		// as given, so they must be valid XML names.
		sb.append("<ns:").append(method).append(" xmlns:ns=\"").append(escape(namespace)).append("\">");
		for (String[] p : properties) {
			sb.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		sb.append("</ns:").append(method).append("></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			byte[] body = sb.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// The header is the method name prefixed with urn: and quoted, e.g. "urn:GetList" for
			// method GetList.
			conn.setRequestProperty("SOAPAction", "\"urn:" + method + "\"");
			// The length is the UTF-8 byte count, not the character count, so multibyte text is
			// sized correctly.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A non-200 status, such as a 500 SOAP fault, returns null without reading the error
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1)
				buf.write(b, 0, n);
			in.close();
			// The whole body is buffered and decoded as UTF-8, whatever charset the response
			// declares.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String escape(String s) {
		if (s == null)
			return "";
		// & is replaced first so the entities added after it are not escaped twice: a<b&c becomes
		// a&lt;b&amp;c. A null value is sent as an empty element.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
