package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;

/**
 * This object makes the adapter from DOM element to a object-oriented
 * configuration element. It supports stealing of all used data in the
 * configuration element-element.<br>
 * <br>
 * (e.g.: value, value2, type, checkBox, enabled, ...)
 * 
 * 
 */
public class ConfigElement extends ConfigBase {

	private static final long serialVersionUID = -8767579028710650698L;

	/**
	 * Configuration key of the configuration element.
	 */
	private String key = null;
	/**
	 * References the value (value) of the configuration element-element.
	 */
	private String value = null;
	/**
	 * References the type of the configuration element-element.
	 */
	private String type = null;
	/**
	 * As default TRUE, alternative FALSE.
	 */
	private boolean enabled = true;
	/**
	 * As default FALSE, alternative TRUE.
	 */
	private boolean editable = false;
	/**
	 * Reference to the second value (value2)-element of a configuration
	 * element-element.
	 */
	private String value2 = null;
	/**
	 * The list of values of type.list.
	 */
	private String values = null;
	/**
	 * The path of values of type.list (valuepath; e.g.: system).
	 */
	private String valuepath = null;
	/**
	 * The class of values of type.list used as path (if path not specified;
	 * e.g.: ConfigurationClasses).
	 */
	private String valueclass = null;

	/**
	 * Public constructor of a ConfigElement-wrapper object. The
	 * ConfigElement-object will be bound to given the element-node.
	 * 
	 * @param node -
	 *            {@link Node} linked DOM-element of the configuration element
	 */
	public ConfigElement(Node node) {
		// The "key" attribute is mandatory: if it is missing, getNamedItem returns null and
		// construction fails with a NullPointerException.
		super(node);
		this.key = node.getAttributes().getNamedItem("key").getNodeValue();

		if (node.getAttributes().getNamedItem("type") != null)
			this.type = node.getAttributes().getNamedItem("type").getNodeValue();

		// Elements named list, multiTextField and button carry no value attribute and keep value
		// null; every other element must have one or construction fails.
		if (!node.getNodeName().equals("list") && !node.getNodeName().equals("multiTextField")
				&& !node.getNodeName().equals("button"))
			this.value = node.getAttributes().getNamedItem("value").getNodeValue();

		// new Boolean(String) is true only for "true" ignoring case, so any other text, including
		// "yes" or "1", gives false.
		if (node.getAttributes().getNamedItem("enabled") != null)
			this.enabled = new Boolean(node.getAttributes().getNamedItem("enabled").getNodeValue()).booleanValue();

		if (node.getAttributes().getNamedItem("editable") != null)
			this.editable = new Boolean(node.getAttributes().getNamedItem("editable").getNodeValue()).booleanValue();

		if (node.getAttributes().getNamedItem("value2") != null)
			this.value2 = node.getAttributes().getNamedItem("value2").getNodeValue();

		if (node.getAttributes().getNamedItem("values") != null)
			this.values = node.getAttributes().getNamedItem("values").getNodeValue();

		// Both lower-case and camel-case attribute names are accepted; camel-case wins
		if (node.getAttributes().getNamedItem("valuepath") != null)
			this.valuepath = node.getAttributes().getNamedItem("valuepath").getNodeValue();

		// The camel-case attributes are read after the lower-case ones, so if both spellings are
		// present the camel-case value replaces the lower-case one.
		if (node.getAttributes().getNamedItem("valueclass") != null)
			this.valueclass = node.getAttributes().getNamedItem("valueclass").getNodeValue();

		if (node.getAttributes().getNamedItem("valuePath") != null)
			this.valuepath = node.getAttributes().getNamedItem("valuePath").getNodeValue();

		if (node.getAttributes().getNamedItem("valueClass") != null)
			this.valueclass = node.getAttributes().getNamedItem("valueClass").getNodeValue();

	}

	/**
	 * The key of the configuration element.
	 * 
	 * @return static {@link String}
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * The value of the configuration element (key, value, label, caption, ...).
	 * 
	 * @return static {@link String}
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * The second value (value2) of the configuration element (e.g. for a
	 * date-range value).
	 * 
	 * @return static {@link String}
	 */
	public String getValue2() {
		return this.value2;
	}

	/**
	 * The values of the configuration type.list.
	 * 
	 * @return static {@link String}
	 */
	public String getValues() {
		return this.values;
	}

	/**
	 * The value path of the list.
	 * 
	 * @return static {@link String}
	 */
	public String getValuePath() {
		return this.valuepath;
	}

	/**
	 * The value class of the list, used as path (if path not specified).
	 * 
	 * @return static {@link String}
	 */
	public String getValueClass() {
		return this.valueclass;
	}

	/**
	 * The type of the configuration element.
	 * 
	 * @return static {@link String}
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Tests, if the configuration element (element) is enabled.
	 * 
	 * @return static boolean
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Tests, if the configuration element (element) is editable.
	 * 
	 * @return static boolean
	 */
	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * Sets a value on the object. The default behavor is
	 * (value-attribute).setNodeValue(new_value). For a list a new selected
	 * child, for a multiTextField a new input child is appended to the
	 * XML-document.
	 * 
	 * @param new_value -
	 *            the new value of the object
	 * @return static {@link ConfigEntry}
	 */
	public ConfigEntry setValue(String new_value) {
		// A list or multiTextField holds its values as child elements, so a new value is appended
		// as a child and earlier children remain; calling this twice leaves two entries.
		if (this.getNode().getNodeName().equals("list")) {
			Element selected = this.getNode().getOwnerDocument().createElement("selected");
			selected.setAttribute("value", new_value);
			this.getNode().appendChild(selected);
		} else if (this.getNode().getNodeName().equals("multiTextField")) {
			Element selected = this.getNode().getOwnerDocument().createElement("input");
			selected.setAttribute("value", new_value);
			this.getNode().appendChild(selected);
		} else {
			// Other elements keep their value in the attribute itself; this fails with a
			// NullPointerException if the element has no value attribute.
			this.getNode().getAttributes().getNamedItem("value").setNodeValue(new_value);
		}
		// The returned entry wraps the parent node and is freshly built, so it reflects the change
		// just made; the cached value field of this element is not updated.
		return new ConfigEntry(this.getNode().getParentNode());
	}

}
