package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.xml.client.Node;
import com.gwtext.client.widgets.Component;
import com.gwtext.client.widgets.ToolTip;
import com.lanbelor.gwt.configuration.client.rpc.ValueLoaderService;
import com.lanbelor.gwt.configuration.client.widget.ConfigurationActivationListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.rpc.client.LoggingCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for the representation and input of configuration elements in two fields.<br>
 * The first field is allways reserved for a label, providing the key of the represented parameter,
 * while the second is for the different input fields based on the parameters non abstract sub class.<br>
 * <br>
 * This abstract class is reserved for a few base features, like labeling and translation features,
 * which are later needed for all parameter inputs.
 * 
 */
public abstract class InputDoubleGrid extends Grid implements InputBase, InputTranslation {

	/** the element node representation */
	private Node element_node = null;

	/** the label for the element */
	private Label label = null;

	/** the tooltip provider */
	private ToolTip tooltip = null;

	/** the current selected language code */
	private String selectedLanguageCode = null;

	/** the language properties for translation */
	private LanguageProperties languageProperties = null;

	/** the list of listeners on changes to this configuration element */
	private List<ConfigurationActivationListener> activation_listener = new ArrayList<ConfigurationActivationListener>();

	/**
	 * @param element_node
	 *            the configuration element xml data node
	 * @param selectedLanguageCode
	 *            the current language code
	 * @param languageProperties
	 *            the language properties for translation
	 */
	public InputDoubleGrid(final Node element_node, String selectedLanguageCode,
			LanguageProperties languageProperties) {
		// Column 0 holds the label and column 1 the subclass input. The "25" cells size the first
		// row and the second row's first column.
		super(2, 2);

		getCellFormatter().setHeight(0, 0, "25");
		getCellFormatter().setWidth(1, 0, "25");
		getCellFormatter().setWidth(0, 1, "100%");
		getCellFormatter().setWidth(1, 1, "100%");

		this.element_node = element_node;
		this.selectedLanguageCode = selectedLanguageCode;
		this.languageProperties = languageProperties;

		tooltip = new ToolTip();

		label = new Label();
		label.setWidth("200px");
		label.addStyleName("spirit-ConfigurationElementLabel");
		setWidget(0, 0, label);

		getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);

		// The node must carry "key" and "description" attributes; a missing one fails here during
		// construction.
		setTranslatedKey(element_node);
		setTranslatedTooltip(element_node);
	}

	/**
	 * @return the if this configuration element is currently activated or not
	 */
	public boolean isActivated() {

		// Without an "activationActionKey" attribute, or without a matching checkBox or
		// radioButton sibling under the same parent, the element counts as active.
		if (element_node.getAttributes().getNamedItem("activationActionKey") != null) {
			String activation_key = element_node.getAttributes().getNamedItem("activationActionKey").getNodeValue();

			// get the entry node from this element node
			com.google.gwt.xml.client.Node entry_node = element_node.getParentNode();

			for (com.google.gwt.xml.client.Node child = entry_node.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeName().equals("checkBox") || child.getNodeName().equals("radioButton")) {

					boolean invert = false;
					boolean isActive = false;

					// A leading "!" is stripped before the key comparison and marks the result as
					// inverted.
					if (activation_key.startsWith("!")) {
						invert = true;
						activation_key = activation_key.substring(1, activation_key.length());
					}

					if (!child.getAttributes().getNamedItem("key").getNodeValue().equals(activation_key)) {
						continue;
					}

					// An empty value counts as inactive. Otherwise only a case-insensitive "true"
					// is active, so "yes" or "1" are inactive.
					if (child.getAttributes().getNamedItem("value").getNodeValue().equals("")) {
						isActive = false;
					} else {
						isActive = new Boolean(child.getAttributes().getNamedItem("value").getNodeValue());
					}

					if (invert) {
						return !isActive;
					} else {
						return isActive;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Adds the given listener to the current configuration element to listen on changes on this
	 * element.
	 * 
	 * @param listener
	 *            the listener for the current element
	 */
	public void addConfigurationActivationListener(ConfigurationActivationListener listener) {
		activation_listener.add(listener);
	}

	/**
	 * Removes the given listener from the current configuration element.
	 * 
	 * @param listener
	 *            the listener for the current element
	 */
	public void removeConfigurationActivationListener(ConfigurationActivationListener listener) {
		activation_listener.remove(listener);
	}

	@Override
	public Node getElementNode() {
		return element_node;
	}

	/**
	 * @return the tool tip provider
	 */
	public ToolTip getToolTip() {
		return tooltip;
	}

	/**
	 * Applies this element tool tip to the given component.
	 * 
	 * @param component
	 *            the component to apply the tool tip on
	 * @return the component with the applied tool tip
	 */
	public Component applyTooltipToComponent(Component component) {
		tooltip.applyTo(component.getElement());
		return component;
	}

	/**
	 * Applies this element tool tip to the given element.
	 * 
	 * @param element
	 *            the element to apply the tool tip on
	 * @return the element with the applied tool tip
	 */
	public Element applyTooltipToComponent(Element element) {
		tooltip.applyTo(element);
		return element;
	}

	@Override
	public void changeLanguage(LanguageProperties language_properties) {
		languageProperties = language_properties;

		setTranslatedTooltip(element_node);
		setTranslatedKey(element_node);
	}

	/**
	 * @return return the current language properties for translation
	 */
	protected LanguageProperties getLanguageProperties() {
		return languageProperties;
	}

	protected Label getLabel() {
		return label;
	}

	/**
	 * Sets/changes the tooltip text to languageProperties when languageProperties have changed.
	 * 
	 * @param element_node
	 *            the configuration element xml data node
	 */
	protected void setTranslatedTooltip(final Node element_node) {
		// The description is a lookup key when properties exist and is shown unchanged otherwise;
		// either way it is set as HTML.
		if (languageProperties != null) {
			tooltip.setHtml(languageProperties.getString(element_node.getAttributes()
					.getNamedItem("description").getNodeValue()));
		} else {
			tooltip.setHtml(element_node.getAttributes().getNamedItem("description").getNodeValue());
		}
	}

	/**
	 * Sets/changes the label text to languageProperties when languageProperties have changed.
	 * 
	 * @param element_node
	 *            the configuration element xml data node
	 */
	protected void setTranslatedKey(final Node element_node) {
		if (languageProperties != null) {
			// Spaces are removed from the lookup key, e.g. " Max Size " becomes "MaxSize". The
			// untranslated label shows the raw key.
			label.setText(languageProperties.getString(element_node.getAttributes().getNamedItem("key")
					.getNodeValue().trim().replaceAll(" ", "")));
		} else {
			label.setText(element_node.getAttributes().getNamedItem("key").getNodeValue());
		}
	}

	/**
	 * Provides the activation state for this element to all the listeners.
	 */
	protected void onActivation() {
		// Every listener receives this element's "key" value, not an activation flag.
		for (ConfigurationActivationListener listener : activation_listener) {
			listener.onActivation(element_node.getAttributes().getNamedItem("key").getNodeValue());
		}
	}

	/** the stored values for this element */
	private String[][] store_values = (String[][]) null;

	/**
	 * Retrieves the multi values available for this configuration element This includes the values
	 * from pre defined values, from configuration paths and from service classes.
	 * 
	 * @return the multi value answer
	 */
	protected String[][] getMultiValues() {

		String[] values = new String[0];
		com.google.gwt.xml.client.Node values_node = getElementNode().getAttributes()
				.getNamedItem("values");
		if (values_node != null) {
			// Options are separated by "||", and each may carry a second part after "|". For
			// example, "a|Alpha||b" gives {"a","Alpha"} and {"b","b"}, and parts after a second
			// "|" are ignored.
			values = values_node.getNodeValue().split("\\|\\|");
		}

		String[] path_values = new String[0];
		com.google.gwt.xml.client.Node valuepath_node = getElementNode().getAttributes()
				.getNamedItem("valuePath");
		if (valuepath_node != null) {
			path_values = getValuesFromPath(valuepath_node.getNodeValue());
		}

		// The inner length 1 is unused, because every row is replaced by a two-element array
		// below.
		store_values = new String[values.length + path_values.length][1];

		for (int i = 0; i < values.length; i++) {
			String[] labeled_value = values[i].split("\\|");
			if (labeled_value.length == 1) {
				store_values[i] = new String[] { labeled_value[0], labeled_value[0] };
			} else {
				store_values[i] = new String[] { labeled_value[0], labeled_value[1] };
			}
		}

		int base_counter = 0;
		for (int i = values.length; i < values.length + path_values.length; i++) {
			String value = path_values[base_counter++];
			store_values[i] = new String[] { value, value };
		}

		com.google.gwt.xml.client.Node valueclass_node = getElementNode().getAttributes().getNamedItem(
				"valueClass");
		// "valueClass" takes precedence over the lowercase "valueclass" spelling. With either,
		// provideRemoteValues runs only when the service call succeeds.
		if (valueclass_node != null) {
			com.google.gwt.xml.client.Node parameter_key = getElementNode().getAttributes().getNamedItem(
					"classParameter");
			if (parameter_key != null) {
				// classParameter names a sibling entry whose value is sent; if no entry matches,
				// the name itself is sent.
				getValuesFromClass(valueclass_node.getNodeValue(), getParameterValue(parameter_key.getNodeValue()));

			} else {
				getValuesFromClass(valueclass_node.getNodeValue(), null);
			}
		} else {
			valueclass_node = getElementNode().getAttributes().getNamedItem("valueclass");
			if (valueclass_node != null) {
				com.google.gwt.xml.client.Node parameter_key = getElementNode().getAttributes().getNamedItem(
						"classParameter");
				if (parameter_key != null) {
					getValuesFromClass(valueclass_node.getNodeValue(), getParameterValue(parameter_key.getNodeValue()));

				} else {
					getValuesFromClass(valueclass_node.getNodeValue(), null);
				}
			} else {
				// Without a value class, the input is filled synchronously with the static and
				// path values.
				provideRemoteValues(store_values);
			}
		}

		// The returned array never contains class values, since those arrive asynchronously.
		return store_values;
	}

	/**
	 * @param parameterKey
	 *            the given parameter name
	 * @return the value of the configuration entry that matches the given name
	 */
	private String getParameterValue(final String parameterKey) {
		com.google.gwt.xml.client.Node entry = getElementNode().getParentNode();
		String parameterValue = iterateElements(entry, parameterKey);

		// use the given string as parameter value if no configuration key was found
		if (parameterValue == null) {
			// Falls back to the literal string so a fixed parameter can be written directly in
			// classParameter.
			return parameterKey;
		}

		return parameterValue;
	}

	/**
	 * Retrieves the values from the given path from the given configuration element node.
	 * 
	 * @param path
	 *            the given values configuration parameter key
	 * @return string array with the value options
	 */
	protected String[] getValuesFromPath(String path) {

		List<String> values = new ArrayList<String>();

		// Paths take the form "node/key" or "node/child/key", and parts after the third are
		// ignored. For example, "db/pool/size" collects "size" values from entries under a "pool"
		// child of a "db" node.
		String[] path_key = path.split("/");
		com.google.gwt.xml.client.Element root = element_node.getOwnerDocument().getDocumentElement();
		iterateConfigurationNodes(root, path_key, values);

		return values.toArray(new String[0]);
	}

	/**
	 * @param node
	 *            the current node
	 * @param path_key
	 *            the path key parts for the value path
	 * @param values
	 *            the current list of values
	 */
	private void iterateConfigurationNodes(final com.google.gwt.xml.client.Node node, final String[] path_key,
			List<String> values) {
		for (com.google.gwt.xml.client.Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("configurationNode")
					&& child.getAttributes().getNamedItem("name").getNodeValue().equals(path_key[0])) {
				if (path_key.length == 2) {
					iterateEntries(child, path_key[1], values);
				} else {
					for (com.google.gwt.xml.client.Node child_child = child.getFirstChild(); child_child != null; child_child = child_child.getNextSibling()) {
						if (child_child.getNodeName().equals("configurationNode")
								&& child_child.getAttributes().getNamedItem("name").getNodeValue().equals(path_key[1])) {
							iterateEntries(child_child, path_key[2], values);
						}
					}
				}
			}
			// Recurses into every child, so matching configurationNodes are found at any depth,
			// including inside an already matched node.
			iterateConfigurationNodes(child, path_key, values);
		}
	}

	/**
	 * @param node
	 *            the current node
	 * @param key
	 *            the key to the value
	 * @param values
	 *            the current list of values
	 */
	private void iterateEntries(com.google.gwt.xml.client.Node node, final String key, List<String> values) {
		for (com.google.gwt.xml.client.Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("configurationNode")) {
				// Nested configurationNodes are searched too, so values come from entries at every
				// depth below the match.
				iterateEntries(child, key, values);
			}
			if (child.getNodeName().equals("entry")) {
				String value = iterateElements(child, key);
				if (value != null) {
					values.add(value);
				}
			}
		}
	}

	/**
	 * @param entry
	 *            the entry node in the configuration data structure
	 * @param key
	 *            the configuration key the searched value
	 * @return the value for the given key within the given entry
	 */
	private String iterateElements(final com.google.gwt.xml.client.Node entry, final String key) {
		for (com.google.gwt.xml.client.Node child = entry.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text nodes and elements without "key" are skipped. The first matching key wins, and
			// that element must have a "value" attribute.
			if (child.getNodeType() != com.google.gwt.xml.client.Element.ELEMENT_NODE
					|| child.getAttributes().getNamedItem("key") == null) {
				continue;
			}

			if (child.getAttributes().getNamedItem("key").getNodeValue().equals(key)) {
				return child.getAttributes().getNamedItem("value").getNodeValue();
			}
		}

		// if no value for the key was found return null
		return null;
	}

	/**
	 * Retrieves the values from the given description class with the given parameter.
	 * 
	 * @param clazz
	 *            the given class path
	 * @param parameter
	 *            the parameter name
	 */
	private void getValuesFromClass(String clazz, String parameter) {

		ValueLoaderService.Util.getInstance().retrieveValuesFromClass(clazz, parameter,
				new LoggingCallback<String[][]>(new ValueLoader()));
	}

	/**
	 * Provides the remote values to the given input field.
	 * 
	 * @param remote_result
	 *            the given values to set
	 */
	protected abstract void provideRemoteValues(String[][] remote_result);

	/**
	 * An asynchronous call back object for receiving possible values from a service class that may
	 * depend on a parameter.
	 * 
	 */
	class ValueLoader implements AsyncCallback<String[][]> {

		/** {@inheritDoc} */
		@Override
		public void onFailure(Throwable caught) {
		}

		/** {@inheritDoc} */
		@Override
		public void onSuccess(String[][] result) {

			// store_values is read when the answer arrives, so a getMultiValues call made in
			// between changes what gets merged.
			String[][] values = new String[store_values.length + result.length][1];

			for (int i = 0; i < store_values.length; i++) {
				values[i] = new String[] { store_values[i][0], store_values[i][1] };
			}

			int base_counter = 0;
			// Each result row needs at least two columns, and extra columns are dropped. Remote
			// rows follow the stored rows in service order.
			for (int i = store_values.length; i < store_values.length + result.length; i++) {
				String[] value = result[base_counter++];
				values[i] = new String[] { value[0], value[1] };
			}

			provideRemoteValues(values);
		}
	}
}
