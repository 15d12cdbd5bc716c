/*
 * Resolves a skin name to drawable resource ids in two passes over compiled XML resources.
 * readAttribute finds the named skin's xml resource name in the config file. getIdentifier turns
 * that name into an id, and the chosen skin file's item elements become a key-to-drawable map.
 * Parse errors are printed, and whatever was read so far is returned.
 */
package com.quaralia.androidmobile.core.xml;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * Stands in for the framework's skin reader: res/xml/skin_config.xml names the xml resource of
 * each skin (&lt;skin name="blue" xml="skin_blue"/&gt;); that skin xml maps keys to drawables
 * (&lt;item name="bg" drawable="skin_blue_bg"/&gt;).
 */
public class ResourcesXmlTool {

	/** Key -> drawable id of the skin named skinName; an unknown name reads defaultSkinXmlId. */
	public static HashMap<String, Integer> readSkinConfigure(Context context, String skinName, int configXmlId,
			int defaultSkinXmlId) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int skinXmlId = 0;
		String xmlName = readAttribute(res, configXmlId, "skin", "name", skinName, "xml");
		if (xmlName != null)
			skinXmlId = res.getIdentifier(xmlName, "xml", pkg);
		if (skinXmlId == 0)
			skinXmlId = defaultSkinXmlId;

		HashMap<String, Integer> map = new HashMap<String, Integer>();
		XmlResourceParser parser = res.getXml(skinXmlId);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					String drawable = parser.getAttributeValue(null, "drawable");
					// A drawable name that is not found maps to 0, and a later item with the same
					// name replaces the earlier one.
					map.put(parser.getAttributeValue(null, "name"), res.getIdentifier(drawable, "drawable", pkg));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			parser.close();
		}
		return map;
	}

	/** Value of attribute want of the first &lt;tag&gt; whose attribute key equals value; null if none. */
	private static String readAttribute(Resources res, int xmlId, String tag, String key, String value,
			String want) {
		XmlResourceParser parser = res.getXml(xmlId);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				// Only the first matching tag counts; the parser is closed in finally, even on
				// this early return.
				if (e == XmlPullParser.START_TAG && tag.equals(parser.getName())
						&& value.equals(parser.getAttributeValue(null, key)))
					return parser.getAttributeValue(null, want);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			parser.close();
		}
		return null;
	}
}
