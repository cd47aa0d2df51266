package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This object makes the adapter from DOM entry to a object-oriented
 * configuration Entry. It supports stealing of all used data in the
 * configuration entry-element.
 * 
 * 
 */
public class ConfigEntry extends ConfigBaseNode {

	private static final long serialVersionUID = -842315577181592208L;

	private String verifyclass = null;

	/**
	 * An array of ConfigElement elements, contained in the entry-element.
	 */
	private List<ConfigElement> elements = null;

	/**
	 * An accesslayer to analyse a entry and returns a value, labelname, ...
	 * of a configuration element.
	 */
	private ConfigBaseAccess access = new ConfigBaseAccess();

	/**
	 * Public constructor of a ConfigEntry-wrapper object. The ConfigEntry-object
	 * will be bound to given the entry-node.
	 * 
	 * @param node -
	 *            {@link Node} linked DOM-element of the configuration entry
	 */
	public ConfigEntry(Node node) {
		super(node);
		// As in ConfigElement, the camel-case verifyClass is read second and wins when both
		// spellings are present.
		if (node.getAttributes().getNamedItem("verifyclass") != null) this.verifyclass = node.getAttributes()
				.getNamedItem("verifyclass").getNodeValue();
		if (node.getAttributes().getNamedItem("verifyClass") != null) this.verifyclass = node.getAttributes()
				.getNamedItem("verifyClass").getNodeValue();

		this.elements = new ArrayList<ConfigElement>();
		// Divider children are skipped and the members of a radioButtonGroup are flattened into
		// this list, so one group with three buttons adds three elements and no element for the
		// group.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("divider")) continue;
				if (child.getNodeName().equals("radioButtonGroup")) {
					for (Node sub_child = child.getFirstChild(); sub_child != null; sub_child = sub_child
							.getNextSibling())
						if (sub_child.getNodeType() == Node.ELEMENT_NODE
								&& !sub_child.getNodeName().equals("divider")) this.elements
								.add(new ConfigElement(sub_child));
				} else this.elements.add(new ConfigElement(child));
			}
	}

	public String getVerifyClass() {
		return this.verifyclass;
	}

	/**
	 * Returns an array of all children node in type of
	 * {@link ConfigElement}.
	 * 
	 * @return static array of {@link ConfigElement}
	 */
	public ConfigElement[] getConfigElements() {
		// The returned array is a new copy, so changes to it do not affect this entry's list.
		return this.elements.toArray(new ConfigElement[] {});
	}

	/**
	 * Tries to get the XML-child-element of a given configuration entry-element
	 * with the given configuration element-element (ConfigElement) key.
	 * 
	 * @param key -
	 *            referencing the configuration element-elements key
	 * @return static {@link ConfigElement}
	 * @throws ConfigurationException -
	 *             will be thrown, if no element with given key was found;
	 */
	public ConfigElement getConfigElementWithKey(String key) throws ConfigurationException {
		// The element is wrapped anew on every call, so it is read from the current DOM, not from
		// the list built in the constructor.
		return new ConfigElement(this.iterateElements(key));
	}

	/**
	 * Tries to get the XML-child-element of a given configuration entry-element
	 * with the given configuration element-element (ConfigElement) key.
	 * 
	 * @param key -
	 *            referencing the configuration element-elements key
	 * @return static {@link Element} element
	 * @throws ConfigurationException -
	 *             will be thrown, if no element with given key was found;
	 */
	private Element iterateElements(String key) throws ConfigurationException {
		// The search uses the same rules as the constructor: dividers are ignored,
		// radioButtonGroup members are searched instead of the group, and the first match in
		// document order wins when keys are duplicated.
		for (Node child = this.getNode().getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("divider")) {
					continue;
				}
				if (child.getNodeName().equals("radioButtonGroup")) {
					for (Node sub_child = child.getFirstChild(); sub_child != null; sub_child = sub_child
							.getNextSibling()) {
						if (sub_child.getNodeType() == Node.ELEMENT_NODE) {
							if (sub_child.getNodeName().equals("divider")) continue;
							// Every element other than a divider must have a key attribute,
							// otherwise this lookup throws a NullPointerException before the
							// search finishes.
							if (sub_child.getAttributes().getNamedItem("key").getNodeValue().equals(key)) return (Element) sub_child;
						}
					}
				} else if (child.getAttributes().getNamedItem("key").getNodeValue().equals(key)) {
					return (Element) child;
				}
			}
		// This method either returns a match or throws, so it never returns null.
		throw new ConfigurationException("Key " + key + " not in configuration");

	}

	public String getStringValue(String key) throws ConfigurationException {
		// Unlike getValue, this value is not trimmed, and an element with no value attribute
		// causes a NullPointerException.
		return iterateElements(key).getAttributes().getNamedItem("value").getNodeValue();
	}

	/**
	 * Gets the value of a given key value as Java-String[] -
	 * (multi-value-string).
	 * 
	 * @param key -
	 *            configuration element-element key
	 * @return static String[] of all selected entities
	 * @throws ConfigurationException -
	 *             if the configuration element- element is not a list or a
	 *             multiTextField, a ConfigurationException will be thrown
	 */
	public String[] getMultiValue(String key) throws ConfigurationException {
		Node node = this.iterateElements(key);
		if (!(node.getNodeName().equals("list") || node.getNodeName().equals("multiTextField"))) throw new ConfigurationException(
				"Not a list or multiTextField! Access to " + node.getNodeName());
		List<String> values = new ArrayList<String>();
		// Every child element counts, whatever its tag, and each one must have a value attribute.
		// An empty list gives an empty array, not null.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.ELEMENT_NODE)
				values.add(child.getAttributes().getNamedItem("value").getNodeValue());
		return values.toArray(new String[] {});
	}

	/**
	 * Returns the value of a given key value as Java-Boolean. If the element
	 * contains a relation-element, the related value is evaluated and combined
	 * with the own value according to the link-attribute.
	 * 
	 * @param key -
	 *            configuration element-element key
	 * @return static boolean-value of a configuration element-element
	 * @throws ConfigurationException -
	 *             will be thrown, if no element with given key was found
	 */
	public boolean getBooleanValue(String key) throws ConfigurationException {
		Element element = this.iterateElements(key);
		// iterateElements throws instead of returning null, so this check never fires.
		if (element == null) throw new ConfigurationException("Key " + key + " not in configuration");
		else if (!element.hasChildNodes()) return new Boolean(element.getAttribute("value")).booleanValue();
		else {
			// getElementsByTagName searches all descendants, and only the first relation found is
			// used.
			NodeList list = element.getElementsByTagName("relation");
			if (list == null || list.getLength() == 0) return new Boolean(element.getAttribute("value")).booleanValue();
			else {
				Element extend = (Element) list.item(0);

				// The "from" attribute is a slash-separated path of configuration node keys, for
				// example "a/b" gives {"a", "b"}, and it is resolved from the document root.
				String[] parents_ = extend.getAttribute("from").split("/");
				String key_ = extend.getAttribute("key");
				String type = extend.getAttribute("type");
				String link = extend.getAttribute("link"); // and / or
				String invers = extend.getAttribute("invers");

				ConfigAccess access = new ConfigAccess();
				access.setNode(this.getNode().getOwnerDocument().getDocumentElement());
				boolean relatedBoolean = false;
				if (type.equals("checkBox")) relatedBoolean = access.getBooleanValue(parents_, key_);
				else if (type.equals("list")) {
					String[] selectedValues = access.getStringMultiValue(parents_, key_);
					for (int i = 0; i < selectedValues.length; i++)
						if (selectedValues[i].equals(key)) relatedBoolean = true;
				}
				// With any other relation type, relatedBoolean stays false, which then goes
				// through the invers, and/or handling below.
				if (invers != null && invers.equals("true")) relatedBoolean = !relatedBoolean;
				// Without link="or" or link="and", the own value of the element is ignored and
				// only the related result is returned.
				if (link != null && link.equals("or")) return new Boolean(getValue(element)).booleanValue() || relatedBoolean;
				else if (link != null && link.equals("and")) return new Boolean(getValue(element)).booleanValue()
						&& relatedBoolean;
				else return relatedBoolean;
			}
		}

	}

	/**
	 * The value of a given key-element will be parsed from a String to int
	 * and returned as Java-integer-value.
	 * 
	 * @param key String
	 * @return static int-value of the configuration element-element
	 */
	public int getIntValue(String key) throws ConfigurationException {
		// An empty or non-numeric value throws NumberFormatException, which is not a
		// ConfigurationException. getLongValue, getFloatValue and getDoubleValue behave the same
		// way. The value is trimmed first, so " 42 " gives 42.
		return new Integer(this.getValue(this.iterateElements(key))).intValue();
	}

	/**
	 * The value of a given key-element will be parsed from a String to long
	 * and returned as Java-long-value.
	 * 
	 * @param key String
	 * @return static long-value of the configuration element-element
	 */
	public long getLongValue(String key) throws ConfigurationException {
		return new Long(this.getValue(this.iterateElements(key))).longValue();
	}

	/**
	 * The value of a given key-element will be parsed from a String to float
	 * and returned as Java-float-value.
	 * 
	 * @param key String
	 * @return static float-value of the configuration element-element
	 */
	public float getFloatValue(String key) throws ConfigurationException {
		return new Float(this.getValue(this.iterateElements(key))).floatValue();
	}

	/**
	 * The value of a given key-element will be parsed from a String to double
	 * and returned as Java-double-value.
	 * 
	 * @param key String
	 * @return static double-value of the configuration element-element
	 */
	public double getDoubleValue(String key) throws ConfigurationException {
		return new Double(this.getValue(this.iterateElements(key))).doubleValue();
	}

	public Date[] getDateRangeValue(String date_key) throws ConfigurationException {
		Date[] calendar = new Date[2];
		Element element = this.iterateElements(date_key);
		// value holds the start of the range and value2 the end; index 0 of the result is the
		// start and index 1 the end.
		int[] d1 = this.access.parseDate(getValue(element));
		int[] d2 = this.access.parseDate(getValue(element, "value2"));
		calendar[0] = this.access.getDateCalendar(d1);
		calendar[1] = this.access.getDateCalendar(d2);
		return calendar;
	}

	public Date[] getTimeRangeValue(String time_key) throws ConfigurationException {
		Date[] calendar = new Date[2];
		Element element = this.iterateElements(time_key);
		int[] t1 = this.access.parseTime(getValue(element));
		int[] t2 = this.access.parseTime(getValue(element, "value2"));
		calendar[0] = this.access.getTimeCalendar(t1, null);
		calendar[1] = this.access.getTimeCalendar(t2, null);
		return calendar;
	}

	public Date[] getDateTimeRangeValue(String date_time_key) throws ConfigurationException {
		Date[] calendar = new Date[2];
		Element element = this.iterateElements(date_time_key);
		int[] d1 = this.access.parseDate(this.access.getDateFromDateTime(getValue(element)));
		int[] d2 = this.access.parseDate(this.access.getDateFromDateTime(getValue(element, "value2")));
		int[] t1 = this.access.parseTime(this.access.getTimeFromDateTime(getValue(element)));
		int[] t2 = this.access.parseTime(this.access.getTimeFromDateTime(getValue(element, "value2")));
		calendar[0] = this.access.getDateCalendar(d1);
		calendar[1] = this.access.getDateCalendar(d2);
		// The return values are ignored here: the time is applied to the Date objects already
		// stored in the array, so both dates must be built before the times are applied.
		this.access.getTimeCalendar(t1, calendar[0]);
		this.access.getTimeCalendar(t2, calendar[1]);
		return calendar;
	}

	/**
	 * Returns the trimmed value-attribute of the configuration element.
	 * 
	 * @param element -
	 *            the {@link Element} of which the value should be
	 *            returned
	 * @return static String as read from XML
	 */
	private String getValue(Element element) {
		return getValue(element, "value");
	}

	/**
	 * Returns the trimmed value of the given attribute of the configuration
	 * element.
	 * 
	 * @param element -
	 *            the {@link Element} of which the value should be
	 *            returned
	 * @param key -
	 *            name of the attribute
	 * @return static String as read from XML
	 */
	private String getValue(Element element, String key) {
		String value = element.getAttribute(key);
		if (value != null) value = value.trim();
		return value;
	}

}
