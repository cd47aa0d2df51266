package com.lanbelor.cda.level2.config;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The general settings of level 2 creation and CDA merging, read once from GeneralConfiguration.xml
 * (in the folder level2 of the CDA configuration folder, else the one shipped in the classpath
 * folder level2): the delimiter between merged contents, and per CDA element the names of the
 * elements that follow its author and its text in the CDA schema (where an author or a text is
 * inserted).
 */
public class GeneralConfiguration {

	public static final String FILE = "GeneralConfiguration.xml";

	private static GeneralConfiguration instance;

	private final String delimiter;
	private final HashMap<String, String[]> authorNodeOrder = new HashMap<>();
	private final HashMap<String, String[]> textNodeOrder = new HashMap<>();

	private GeneralConfiguration() throws Exception {
		File dir = new File(SSysCfgImpl.instance().getCfgDirFor("cda", "cda"), "level2");
		Element root;
		try (InputStream in = FileUtilities.readFile(dir.getPath(), "level2", FILE)) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		}
		delimiter = root.getAttribute("delimiter");
		NodeList orders = root.getElementsByTagName("nodeOrder");
		for (int i = 0; i < orders.getLength(); i++) {
			Element order = (Element) orders.item(i);
			authorNodeOrder.put(order.getAttribute("node"), order.getAttribute("author").split("\\s*,\\s*"));
			textNodeOrder.put(order.getAttribute("node"), order.getAttribute("text").split("\\s*,\\s*"));
		}
	}

	public static synchronized GeneralConfiguration getInstance() throws Exception {
		if (instance == null) instance = new GeneralConfiguration();
		return instance;
	}

	/**
	 * The delimiter between the contents of merged nodes.
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * The names of the elements that follow the author in this element, null for an element not
	 * configured.
	 */
	public String[] getAuthorNodeOrder(String strNodeName) {
		return authorNodeOrder.get(localName(strNodeName));
	}

	/**
	 * The names of the elements that follow the text in this element, null for an element not
	 * configured.
	 */
	public String[] getTextNodeOrder(String strNodeName) {
		return textNodeOrder.get(localName(strNodeName));
	}

	private static String localName(String name) {
		return name == null ? null : name.substring(name.indexOf(':') + 1);
	}
}
