package com.lanbelor.hpdadministrator.common.client.fhir;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;
import com.lanbelor.codesystem.access.CodeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A FHIR resource (or a part of one) in its XML form, read and written in the browser through a
 * data model. The model is a code item whose children name the parameters of the object: a
 * child's key is the parameter name, its attribute "xpath" the path of the parameter below the
 * object (e.g. "name/family@value"); a parameter without a model entry is the child element of
 * that name with its "value" attribute. A child entry is also the model of the sub-objects that
 * {@link #get(String)} returns. A new object (no XML) is an empty element named after the model's
 * key, the resource type.
 * <p>
 * Paths: element names separated by "/", the attribute after "@"; a leading "//" finds the first
 * element anywhere below the object, a leading "/" or the object's own type as first step is the
 * object itself. A step may select by the value of a child: "identifier[system='urn:x']" is the
 * identifier whose system has the value urn:x (and is made with it where it is missing);
 * "id[@value='1']" is the id element whose value attribute is 1; the step ".." is the element
 * above. A resource inside a FHIR "resource" or "contained" element is found by its type.
 */
public class FhirObjectWrapper {

	private static final String FHIR_NAMESPACE = "http://hl7.org/fhir";

	private Element xml = null;
	private CodeItem dataModel = null;
	private FhirObjectWrapper parent = null;
	private boolean updated = false;

	public FhirObjectWrapper(String xmlData, CodeItem dataModel) throws Exception {
		this.dataModel = dataModel;
		if (xmlData == null) {
			if (dataModel == null) {
				throw new Exception("A new FHIR object needs a data model!");
			}
			Document document = XMLParser.createDocument();
			xml = document.createElement(dataModel.getKey());
			xml.setAttribute("xmlns", FHIR_NAMESPACE);
			document.appendChild(xml);
		} else {
			setXmlDataString(xmlData);
		}
	}

	private FhirObjectWrapper(Element xml, CodeItem dataModel, FhirObjectWrapper parent) {
		this.xml = xml;
		this.dataModel = dataModel;
		this.parent = parent;
	}

	/**
	 * Replaces the object's XML by the parsed text.
	 */
	public void setXmlDataString(String xmlData) throws Exception {
		xml = XMLParser.parse(xmlData).getDocumentElement();
	}

	public Element getXml() {
		return xml;
	}

	/**
	 * The resource type, e.g. "Organization".
	 */
	public String getObjectType() {
		return localName(xml);
	}

	public CodeItem getDataModel() {
		return dataModel;
	}

	public void setDataModel(CodeItem dataModel) {
		this.dataModel = dataModel;
	}

	public boolean isUpdated() {
		return updated;
	}

	/**
	 * Marks the object as changed; a changed sub-object also marks the objects it is part of.
	 */
	public void setUpdated(boolean updated) {
		this.updated = updated;
		if (updated && parent != null) {
			parent.setUpdated(true);
		}
	}

	/**
	 * The sub-objects of the parameter, each with the parameter's model entry as its model.
	 */
	public List<FhirObjectWrapper> get(String parameter) throws Exception {
		CodeItem subModel = (dataModel != null) ? (CodeItem) dataModel.getCI(parameter) : null;
		List<FhirObjectWrapper> objects = new ArrayList<FhirObjectWrapper>();
		for (Element element : select(path(parameter, false), false)) {
			objects.add(new FhirObjectWrapper(element, subModel, this));
		}
		return objects;
	}

	/**
	 * The sub-objects of the parameter; null when the object holds none, unless the parameter is
	 * mandatory.
	 *
	 * @throws Exception A mandatory parameter that the object does not hold.
	 */
	public List<FhirObjectWrapper> get(String parameter, boolean mandatory) throws Exception {
		List<FhirObjectWrapper> objects = get(parameter);
		if (objects.isEmpty()) {
			if (mandatory) {
				throw new Exception("Missing mandatory parameter: " + parameter);
			}
			return null;
		}
		return objects;
	}

	/**
	 * Adds a new, empty sub-object under the parameter.
	 */
	public FhirObjectWrapper add(String parameter) throws Exception {
		String elementPath = path(parameter, false);
		int index = lastStepIndex(elementPath);
		Element parentElement = (index < 0) ? xml : select(elementPath.substring(0, index), true).get(0);
		Element element = create(parentElement, elementPath.substring(index + 1));
		return new FhirObjectWrapper(element, (dataModel != null) ? (CodeItem) dataModel.getCI(parameter) : null, this);
	}

	/**
	 * The sub-object of the parameter, made where the object has none yet.
	 */
	public FhirObjectWrapper getXPathSelect(String parameter) throws Exception {
		CodeItem subModel = (dataModel != null) ? (CodeItem) dataModel.getCI(parameter) : null;
		return new FhirObjectWrapper(select(path(parameter, false), true).get(0), subModel, this);
	}

	/**
	 * The object at the path (e.g. "//Bundle/entry/resource/Location/id[@value='1']/.."), with the
	 * given model; null when the path selects nothing.
	 */
	public FhirObjectWrapper getXPathSelect(String xpath, CodeItem dataModel) throws Exception {
		List<Element> elements = select(xpath, false);
		return (elements.isEmpty()) ? null : new FhirObjectWrapper(elements.get(0), dataModel, this);
	}

	/**
	 * Removes the object from the object it is part of.
	 */
	public void remove() {
		if (xml.getParentNode() != null) {
			xml.getParentNode().removeChild(xml);
			if (parent != null) {
				parent.setUpdated(true);
			}
		}
	}

	public String getId() throws Exception {
		return getValue("id");
	}

	/**
	 * The value of the parameter, or null when the object does not hold it.
	 */
	public String getValue(String parameter) throws Exception {
		return getValueXPath(path(parameter, true));
	}

	/**
	 * @throws Exception A mandatory parameter that the object does not hold.
	 */
	public String getValue(String parameter, boolean mandatory) throws Exception {
		String value = getValue(parameter);
		if (value == null && mandatory) {
			throw new Exception("Missing mandatory parameter: " + parameter);
		}
		return value;
	}

	public void setValue(String parameter, String value) throws Exception {
		setValueXPath(path(parameter, true), value);
	}

	public String getValueXPath(String xpath) throws Exception {
		String attribute = attribute(xpath);
		List<Element> elements = select(elementPath(xpath), false);
		if (elements.isEmpty()) {
			return null;
		}
		Element element = elements.get(0);
		return (element.hasAttribute(attribute)) ? element.getAttribute(attribute) : null;
	}

	/**
	 * Sets the value at the path, creating the elements on the path that are missing.
	 */
	public void setValueXPath(String xpath, String value) throws Exception {
		Element element = select(elementPath(xpath), true).get(0);
		element.setAttribute(attribute(xpath), value);
	}

	@Override
	public String toString() {
		return xml.toString();
	}

	private String path(String parameter, boolean withAttribute) throws Exception {
		CodeItem parameterModel = (dataModel != null) ? (CodeItem) dataModel.getCI(parameter) : null;
		String xpath = (parameterModel != null) ? parameterModel.getAttrVal("xpath") : null;
		if (xpath == null) {
			return (withAttribute) ? parameter + "@value" : parameter;
		}
		return xpath;
	}

	private static int lastStepIndex(String elementPath) {
		int depth = 0;
		for (int i = elementPath.length() - 1; i >= 0; i--) {
			char c = elementPath.charAt(i);
			depth += (c == ']') ? 1 : (c == '[') ? -1 : 0;
			if (c == '/' && depth == 0) {
				return i;
			}
		}
		return -1;
	}

	private static String attribute(String xpath) {
		int index = xpath.lastIndexOf('@');
		if (index >= 0 && xpath.indexOf(']', index) >= 0) {
			index = -1;
		}
		return (index < 0) ? "value" : xpath.substring(index + 1);
	}

	private static String elementPath(String xpath) {
		int index = xpath.lastIndexOf('@');
		if (index >= 0 && xpath.indexOf(']', index) >= 0) {
			index = -1;
		}
		return (index < 0) ? xpath : xpath.substring(0, index);
	}

	/**
	 * The elements at the path; with create, the first one, made where it is missing.
	 */
	private List<Element> select(String elementPath, boolean create) {
		boolean anywhere = elementPath.startsWith("//");
		List<String> steps = new ArrayList<String>();
		int depth = 0;
		StringBuilder part = new StringBuilder();
		for (char c : (elementPath + "/").toCharArray()) {
			depth += (c == '[') ? 1 : (c == ']') ? -1 : 0;
			if (c == '/' && depth == 0) {
				if (part.length() != 0) {
					steps.add(part.toString());
				}
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		List<Element> current = new ArrayList<Element>();
		current.add(xml);
		if (!steps.isEmpty() && steps.get(0).equals(getObjectType())) {
			steps.remove(0);
		} else if (anywhere && !steps.isEmpty()) {
			String first = steps.remove(0);
			Element found = findBelow(xml, first);
			current.clear();
			if (found != null) {
				current.add(found);
			} else if (create) {
				current.add(create(xml, first));
			}
		}
		for (String step : steps) {
			List<Element> next = new ArrayList<Element>();
			for (Element element : current) {
				if (step.equals("..")) {
					Node parentNode = element.getParentNode();
					if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE && !next.contains(parentNode)) {
						next.add((Element) parentNode);
					}
				} else {
					next.addAll(children(element, step));
				}
			}
			if (next.isEmpty() && create && !current.isEmpty()) {
				next.add(create(current.get(0), step));
			}
			current = next;
		}
		if (current.isEmpty() && create) {
			current.add(xml);
		}
		return current;
	}

	/**
	 * Appends the element of the step, with the child value that the step selects by.
	 */
	private static Element create(Element parent, String step) {
		int index = step.indexOf('[');
		Element created = parent.getOwnerDocument().createElement((index < 0) ? step : step.substring(0, index));
		parent.appendChild(created);
		if (index >= 0) {
			String[] condition = condition(step);
			if (condition[0].startsWith("@")) {
				created.setAttribute(condition[0].substring(1), condition[1]);
				return created;
			}
			Element child = parent.getOwnerDocument().createElement(condition[0]);
			child.setAttribute("value", condition[1]);
			created.appendChild(child);
		}
		return created;
	}

	/**
	 * The child name and value of a step's condition: "identifier[system='urn:x']" gives system and
	 * urn:x; "id[@value='1']" gives @value and 1, a condition on the element's own attribute.
	 */
	private static String[] condition(String step) {
		String condition = step.substring(step.indexOf('[') + 1, step.lastIndexOf(']'));
		int index = condition.indexOf('=');
		String value = condition.substring(index + 1).trim();
		if (value.startsWith("'") || value.startsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		return new String[] { condition.substring(0, index).trim(), value };
	}

	/**
	 * The child elements of that name, and the resources of that type inside its FHIR resource
	 * containers.
	 */
	private static List<Element> children(Element element, String step) {
		int index = step.indexOf('[');
		String name = (index < 0) ? step : step.substring(0, index);
		String[] condition = (index < 0) ? null : condition(step);
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String nodeName = localName(node);
			if (nodeName.equals(name)) {
				if (condition == null || hasChildValue((Element) node, condition[0], condition[1])) {
					children.add((Element) node);
				}
			} else if (nodeName.equals("resource") || nodeName.equals("contained")) {
				children.addAll(children((Element) node, step));
			}
		}
		return children;
	}

	private static boolean hasChildValue(Element element, String name, String value) {
		if (name.startsWith("@")) {
			return value.equals(element.getAttribute(name.substring(1)));
		}
		for (Element child : children(element, name)) {
			if (value.equals(child.getAttribute("value"))) {
				return true;
			}
		}
		return false;
	}

	private static Element findBelow(Element element, String name) {
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (localName(node).equals(name)) {
					return (Element) node;
				}
				Element found = findBelow((Element) node, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String localName(Node node) {
		String name = node.getNodeName();
		int index = name.indexOf(':');
		return (index < 0) ? name : name.substring(index + 1);
	}
}
