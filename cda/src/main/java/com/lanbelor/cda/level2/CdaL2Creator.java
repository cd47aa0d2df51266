package com.lanbelor.cda.level2;

import com.lanbelor.cda.utilities.FileUtilities;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.xml.inspection.data.CExpression;
import com.lanbelor.xml.inspection.data.CNode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates the narrative text (level 2) of a CDA section from its entries, as a table, by a template
 * of a level 2 template file (in the folder level2 of the CDA configuration folder, else in the
 * classpath folder level2):
 *
 * <pre>
 * &lt;level2&gt;
 *   &lt;template name="lab" sections="18717-9,18719-5" rows="entry/act/entryRelationship/organizer/component/observation"&gt;
 *     &lt;column path="code/@displayName"&gt;&lt;title lang="en"&gt;Test&lt;/title&gt;&lt;title lang="de"&gt;Analyse&lt;/title&gt;&lt;/column&gt;
 *   &lt;/template&gt;
 * &lt;/level2&gt;
 * </pre>
 *
 * A template is named by its name or one of its section codes. Its rows are the elements its rows
 * path reaches from each entry (the first step names the entry; without a rows path the entry is
 * the row); a column is the text (or, ending in "/@name", the attribute) of the elements its path
 * reaches below the row; the column titles are in the language asked for, else the first.
 */
public class CdaL2Creator {

	private static final HashMap<String, CdaL2Creator> instances = new HashMap<>();

	private final HashMap<String, Element> templates = new HashMap<>();

	private CdaL2Creator(String strTemplateFilename) throws Exception {
		File dir = new File(SSysCfgImpl.instance().getCfgDirFor("cda", "cda"), "level2");
		Element root;
		try (InputStream in = FileUtilities.readFile(dir.getPath(), "level2", strTemplateFilename)) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		}
		NodeList list = root.getElementsByTagName("template");
		for (int i = 0; i < list.getLength(); i++) {
			Element t = (Element) list.item(i);
			templates.put(t.getAttribute("name"), t);
			if (!t.getAttribute("sections").isEmpty())
				for (String code : t.getAttribute("sections").split("\\s*,\\s*")) templates.put(code, t);
		}
	}

	/**
	 * The creator of this template file (read once).
	 */
	public static synchronized CdaL2Creator getInstance(String strTemplateFilename) throws Exception {
		CdaL2Creator creator = instances.get(strTemplateFilename);
		if (creator == null) {
			creator = new CdaL2Creator(strTemplateFilename);
			instances.put(strTemplateFilename, creator);
		}
		return creator;
	}

	/**
	 * True when the file has a template of this name or section code.
	 */
	public boolean hasTemplate(String strTemplateName) {
		return templates.containsKey(strTemplateName);
	}

	/**
	 * Replaces the content of the text element by the table of the entries.
	 *
	 * @throws Exception for a template the file does not have
	 */
	public void createLevel2(String strTemplateName, String strLanguageCode, Element elemText, List<Node> objEntryList) throws Exception {
		Element template = templates.get(strTemplateName);
		if (template == null) throw new Exception("No level 2 template '" + strTemplateName + "'.");
		List<Element> columns = children(template, "column");
		String ns = elemText.getNamespaceURI();
		while (elemText.getFirstChild() != null) elemText.removeChild(elemText.getFirstChild());
		Element table = append(elemText, ns, "table");
		Element head = append(append(table, ns, "thead"), ns, "tr");
		for (Element column : columns) append(head, ns, "th").setTextContent(title(column, strLanguageCode));
		Element body = append(table, ns, "tbody");
		CNode rows = template.getAttribute("rows").isEmpty() ? null : new CNode(new CExpression(template.getAttribute("rows")));
		for (Node entry : objEntryList) {
			if (!(entry instanceof Element)) continue;
			List<Element> rowElements = rows != null ? rows.find((Element) entry) : List.of((Element) entry);
			for (Element row : rowElements) {
				Element tr = append(body, ns, "tr");
				for (Element column : columns) append(tr, ns, "td").setTextContent(value(row, column.getAttribute("path")));
			}
		}
	}

	private static String title(Element column, String language) {
		List<Element> titles = children(column, "title");
		for (Element t : titles)
			if (t.getAttribute("lang").equalsIgnoreCase(language)) return t.getTextContent().trim();
		return titles.isEmpty() ? column.getAttribute("path") : titles.get(0).getTextContent().trim();
	}

	private static String value(Element row, String path) {
		String attribute = null;
		int at = path.lastIndexOf("@");
		if (at >= 0) {
			attribute = path.substring(at + 1);
			path = at == 0 ? "" : path.substring(0, at - 1);
		}
		List<Element> found = path.isEmpty() ? List.of(row) : new CNode(new CExpression("*/" + path)).find(row);
		List<String> values = new ArrayList<>();
		for (Element e : found) {
			String v = attribute != null ? e.getAttribute(attribute) : e.getTextContent().trim();
			if (!v.isEmpty()) values.add(v);
		}
		return String.join(", ", values);
	}

	private static Element append(Element parent, String ns, String name) {
		Element e = ns != null ? parent.getOwnerDocument().createElementNS(ns, name) : parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) list.add((Element) n);
		return list;
	}
}
