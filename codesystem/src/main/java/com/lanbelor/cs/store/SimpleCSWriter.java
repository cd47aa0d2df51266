package com.lanbelor.cs.store;

import com.lanbelor.codesystem.model.COB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes code objects as code system XML (as CSAccess reads it): each object an element named by
 * its element name, with its attributes (less those to ignore) and its children as child elements.
 */
public class SimpleCSWriter {

	private final Set<String> attributesToIgnore = new HashSet<String>();

	/**
	 * The attribute names that are not written.
	 */
	public Set<String> getAttributesToIgnore() {
		return attributesToIgnore;
	}

	/**
	 * A document with the root element of the given name holding the object.
	 */
	public Document createXml(COB cob, String rootName) {
		Element root = new Element(rootName);
		root.addContent(toElement(cob));
		return new Document(root);
	}

	private Element toElement(COB cob) {
		Element e = new Element(cob.getElemName() != null ? cob.getElemName() : cob.getClass().getSimpleName());
		for (Map.Entry<String, String> a : cob.getAttributes().entrySet()) {
			if (a.getValue() != null && !attributesToIgnore.contains(a.getKey())) e.setAttribute(a.getKey(), a.getValue());
		}
		for (COB c : cob.getChilds()) e.addContent(toElement(c));
		return e;
	}

	/**
	 * Writes the document (indented, UTF-8) to the file of that name in the directory.
	 */
	public void write(Document document, File dir, String fileName) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
			new XMLOutputter(Format.getPrettyFormat()).output(document, out);
		}
	}
}
