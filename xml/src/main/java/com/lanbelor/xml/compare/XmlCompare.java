package com.lanbelor.xml.compare;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Compares DOM elements: by local name, attributes (all of them, or the ones named) and, deeply,
 * their child elements and text in order. Whitespace between elements is not compared.
 */
public class XmlCompare {

	private XmlCompare() {
	}

	/**
	 * The index of the first element of the list equal to the element (all attributes), -1 when none.
	 */
	public static int isElementInListIncluded(List<? extends Node> objList, Element elem, boolean bolDeepCompare) {
		for (int i = 0; i < objList.size(); i++)
			if (objList.get(i) instanceof Element && compareElements((Element) objList.get(i), elem, null, bolDeepCompare)) return i;
		return -1;
	}

	/**
	 * True when both elements have the same name and the same values of the attributes named (all
	 * attributes of both when none are named); deeply also the same child elements (with all their
	 * attributes) and text.
	 */
	public static boolean compareElements(Element elemExpected, Element elemActual, String[] strAttributes, boolean bolDeepCompare) {
		if (elemExpected == null || elemActual == null) return elemExpected == elemActual;
		if (!name(elemExpected).equals(name(elemActual))) return false;
		if (strAttributes != null && strAttributes.length > 0) {
			for (String a : strAttributes)
				if (!elemExpected.getAttribute(a.trim()).equals(elemActual.getAttribute(a.trim()))) return false;
		} else if (!attributes(elemExpected).equals(attributes(elemActual))) {
			return false;
		}
		if (!bolDeepCompare) return true;
		List<Node> expected = content(elemExpected);
		List<Node> actual = content(elemActual);
		if (expected.size() != actual.size()) return false;
		for (int i = 0; i < expected.size(); i++) {
			Node e = expected.get(i);
			Node a = actual.get(i);
			if (e instanceof Element && a instanceof Element) {
				if (!compareElements((Element) e, (Element) a, null, true)) return false;
			} else if (e instanceof Element || a instanceof Element || !e.getNodeValue().trim().equals(a.getNodeValue().trim())) {
				return false;
			}
		}
		return true;
	}

	private static String name(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static List<String> attributes(Element e) {
		List<String> list = new ArrayList<>();
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Attr a = (Attr) map.item(i);
			if (a.getName().equals("xmlns") || a.getName().startsWith("xmlns:")) continue;
			list.add(name(a) + "=" + a.getValue());
		}
		list.sort(null);
		return list;
	}

	/** The child elements and the non-blank text nodes. */
	private static List<Node> content(Element e) {
		List<Node> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) list.add(n);
			else if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) && !n.getNodeValue().trim().isEmpty()) list.add(n);
		}
		return list;
	}
}
