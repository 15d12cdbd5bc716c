/*
 * Parses XML text with the platform DOM parser and fills model objects by reflection, two levels
 * deep: the root's children are records and their children are fields.
 */
package com.quaralia.androidmobile.core.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the framework's XML reader: maps the root's child elements onto model objects.
 */
public class XMLUtil {

	/**
	 * One instance of cls per child element of the root, its public String fields set from the
	 * child's sub-elements of the same name. Never null: an empty or unreadable document gives an
	 * empty list.
	 */
	public static <T> List<T> DomAnalysis(String xml, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		// Blank input returns at once, before the parser would throw on it.
		if (xml == null || xml.trim().length() == 0)
			return list;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			NodeList items = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				// Whitespace text and comments between records are skipped, so only element
				// children create objects.
				if (items.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				// cls needs a public no-argument constructor; without one the exception ends
				// parsing and the list keeps the records made so far.
				T obj = cls.getConstructor().newInstance();
				NodeList props = items.item(i).getChildNodes();
				for (int j = 0; j < props.getLength(); j++) {
					if (props.item(j).getNodeType() != Node.ELEMENT_NODE)
						continue;
					Element prop = (Element) props.item(j);
					Field field;
					try {
						// Matched by exact, case-sensitive tag name against public fields only;
						// unmatched tags are skipped.
						field = cls.getField(prop.getTagName());
					} catch (NoSuchFieldException e) {
						continue;
					}
					// Fields of other types keep their defaults:
					// <Row><Title>A</Title><Count>3</Count></Row> sets Title to A and leaves an
					// int Count at 0.
					if (field.getType() == String.class)
						field.set(obj, prop.getTextContent());
				}
				list.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
