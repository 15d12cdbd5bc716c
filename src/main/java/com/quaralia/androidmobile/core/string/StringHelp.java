/*
 * Reads XML by plain string search, with no parser: a tag is only found when written exactly as
 * <tag>, so an opening tag with attributes or spaces is not matched.
 */
package com.quaralia.androidmobile.core.string;

/**
 * Stands in for the framework's string helper: reads tags out of XML text by plain search.
 */
public class StringHelp {

	/** Style block put in front of the detail pages' HTML (title div id 'oschina_title'). */
	public static final String OschinaStyle = "<style type='text/css'>"
			+ "body{font-size:16px;line-height:1.6;color:#333;margin:8px;word-wrap:break-word;}"
			+ "#oschina_title{font-size:18px;font-weight:bold;text-align:center;margin:8px 0 12px 0;}"
			+ "img{max-width:100%;height:auto;}table{max-width:100%;}</style>";

	/** Text between the first &lt;tag&gt; and the &lt;/tag&gt; after it; "" when absent. */
	public static String getXMLAtt(String xml, String tag) {
		if (xml == null)
			return "";
		String open = "<" + tag + ">";
		int start = xml.indexOf(open);
		if (start < 0)
			return "";
		start += open.length();
		// The close is searched only after the open, so for <a>1</a><a>2</a> the result is 1.
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0)
			return "";
		return xml.substring(start, end);
	}

	/** From the first &lt;tag&gt; to the last &lt;/tag&gt;, tags included; "" when absent. */
	public static String getXMLAttOut(String xml, String tag) {
		if (xml == null)
			return "";
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0)
			return "";
		String close = "</" + tag + ">";
		// Taking the last close keeps repeated or nested tags whole: <a>1</a><a>2</a> gives the
		// entire string. A close that comes before the first open returns "".
		int end = xml.lastIndexOf(close);
		if (end < start)
			return "";
		return xml.substring(start, end + close.length());
	}

	/** Turns escaped XML text back into its original characters. */
	public static String XMLSwitchedOrigion(String s) {
		// &amp; is decoded last, so &amp;lt; becomes the literal text &lt; and not <.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#39;", "'").replace("&amp;", "&");
	}
}
