/*
 * Builds a one-row, two-column grid whose first cell shows a translated label for an XML
 * configuration element, and gives subclasses the element's activation state and its selectable
 * values. The element node passed to the constructor drives everything. Its key and description
 * attributes feed the label and tooltip. Its activationActionKey is evaluated against checkBox,
 * radioButton and comboBox elements elsewhere in the same document. Its values, valuePath and
 * valueClass attributes are combined into two-column rows. Rows from a value class arrive
 * asynchronously through ValueLoader, which appends them to the rows last stored by getMultiValues
 * and hands the whole set to provideRemoteValues; without a value class, getMultiValues hands the
 * rows over at once.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Grid;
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

public abstract class InputSingleGrid extends Grid implements InputBase, InputTranslation, InputActivation{

	private Node element_node = null;
	private Label label = null;
	private ToolTip tooltip = null;
	private String selectedLanguageCode = null;
	private LanguageProperties languageProperties = null;
	/**
	 * Notified by onActivation in the order the listeners were added; adding the same listener
	 * twice keeps both entries, and remove drops only the first.
	 */
	private List<ConfigurationActivationListener> activation_listener = new ArrayList<ConfigurationActivationListener>();
	
	/**
	 * Receives rows of two elements each. getMultiValues calls it at once when no value class is
	 * set; otherwise ValueLoader calls it later, with the class rows appended.
	 */
	protected abstract void provideRemoteValues(String[][] values);
	
	public InputSingleGrid(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		// One row with two cells: the label goes into column 0, and column 1 is stretched over the
		// remaining width. This class puts nothing in column 1.
		super(1, 2);
		getCellFormatter().setWidth(0, 1, "100%");

		this.element_node = element_node;
		this.selectedLanguageCode = selectedLanguageCode;
		this.languageProperties = languageProperties;
		
		tooltip = new ToolTip();
		
		label = new Label();
		label.setWidth("200px");		
		label.addStyleName("spirit-ConfigurationElementLabel");

		setWidget(0, 0, label);
		
		// Must run after label, tooltip and languageProperties are assigned, because both setters
		// read or write them.
		setTranslatedKey(element_node);
		setTranslatedTooltip(element_node);
	}	
	
	/**
	 * An element with editable="false" is never active. Otherwise activationActionKey is split on
	 * && (every part must hold) or, only when it has no &&, on || (any part may hold). A key such
	 * as "a&&b||c" therefore splits into "a" and "b||c", and "b||c" is looked up as one key.
	 * Without the attribute the element is active.
	 */
	@Override
	public boolean isActivated() {
		
		boolean isActive = true;
		
		if(element_node.getAttributes().getNamedItem("editable") != null)
			if(element_node.getAttributes().getNamedItem("editable").getNodeValue().equals("false"))
			{
				return false;
			}
		
		if(element_node.getAttributes().getNamedItem("activationActionKey") != null)
		{			
			String activationActionKey = element_node.getAttributes().getNamedItem("activationActionKey").getNodeValue();

			if(activationActionKey.contains("&&"))
			{
				String[] andActionKey = activationActionKey.split("&&");
				
				for(int i=0;i<andActionKey.length;i++)
					isActive = isActive && getActivationActionValue(andActionKey[i]); 					
			}
			else if(activationActionKey.contains("||"))
			{
				String[] orActionKey = activationActionKey.split("\\|\\|");
				
				isActive = false;
				for(int i=0;i<orActionKey.length;i++)
					isActive = isActive || getActivationActionValue(orActionKey[i]); 
			}
			else				
				isActive = getActivationActionValue(activationActionKey);				
		}				
			
		return isActive;
	}

	/**
	 * Climbs from the element to its entry and then to the enclosing configuration node, and asks
	 * each child of that node except "creation" about the key; the first child that answers
	 * decides. If no child knows the key the result is true, so an unknown key never deactivates
	 * the element.
	 */
	private boolean getActivationActionValue(String activationActionKey) {
		Node entryNode = element_node.getParentNode();
		Node configurationNode = entryNode.getParentNode();		
		
		for(Node child=configurationNode.getFirstChild();child!=null;child=child.getNextSibling())
		{
			if(!child.getNodeName().equals("creation"))
			{
				Boolean active = getActivationActionValue(child, activationActionKey);
				
				if(active != null)
					return active;
			}				
		}
		
		return true;
	}
	
	/**
	 * Returns null when no checkBox, radioButton or comboBox in this entry has the key. For a
	 * checkBox or radioButton, a leading ! is dropped from the key and the result is inverted:
	 * "!debug" against a checkBox whose value is "true" gives false. Boolean parsing yields true
	 * only for "true" in any letter case. For a comboBox, the answer is whether its value text
	 * occurs within the key.
	 */
	private Boolean getActivationActionValue(Node entry_node, String activationActionKey) {
		
		for(Node child=entry_node.getFirstChild();child!=null;child=child.getNextSibling())
		{
			if(child.getNodeName().equals("checkBox") || child.getNodeName().equals("radioButton"))
			{				
				boolean invert = new Boolean(false).booleanValue();
				
				if(activationActionKey.startsWith("!"))
				{
					invert = true;
					activationActionKey = activationActionKey.substring(1, activationActionKey.length());
				}
				
				if(child.getAttributes().getNamedItem("key").getNodeValue().equals(activationActionKey))
				{				
					boolean isActive = new Boolean(child.getAttributes().getNamedItem("value").getNodeValue()).booleanValue();
					
					if(invert)
						return !isActive;
					else
						return isActive;
				}
			}
			else
				if(child.getNodeName().equals("comboBox"))
				{		
					if(child.getAttributes().getNamedItem("key").getNodeValue().equals(activationActionKey))
					{
						String value = child.getAttributes().getNamedItem("value").getNodeValue(); 
													
						return activationActionKey.contains(value);						
					}
				}			
		}
		
		return null;
	}

	public void addConfigurationActivationListener(ConfigurationActivationListener listener)
	{
		activation_listener.add(listener);
	}
	
	public void removeConfigurationActivationListener(ConfigurationActivationListener listener)
	{
		activation_listener.remove(listener);
	}
	
	@Override
	public Node getElementNode()
	{
		return element_node;
	}
	
	public ToolTip getToolTip() {
		return tooltip;
	}

	public Component applyTooltipToComponent(Component component) {
		tooltip.applyTo(component.getElement());
		return component;
	}
	
	public Element applyTooltipToComponent(Element element) {
		tooltip.applyTo(element);
		return element;
	}

	/**
	 * The field must be updated first because both setters read it; reapplying them makes the
	 * label and tooltip follow the new language.
	 */
	@Override
	public void changeLanguage(LanguageProperties language_properties) {
		
		languageProperties = language_properties;
		
		setTranslatedTooltip(element_node);
		setTranslatedKey(element_node);
	}
		
	protected LanguageProperties getLanguageProperties()
	{
		return languageProperties;
	}

	protected Label getLabel() {
		return label;
	}

	/**
	 * The description with all spaces removed is the lookup key, so "Max Size" is looked up as
	 * "MaxSize". A lookup that returns the lookup key itself counts as untranslated, and the
	 * original description is shown. Without language properties the description is shown as is.
	 */
	protected void setTranslatedTooltip(Node element_node)
	{
		if(languageProperties != null)
		{
			String description = element_node.getAttributes().getNamedItem("description").getNodeValue();				
			String translation_prepared = description.trim().replaceAll(" ", "");
			String translated = null;
			
			if(languageProperties.getString(translation_prepared).equals(translation_prepared))
				translated = description;
			else
				translated = languageProperties.getString(translation_prepared);			
			
			tooltip.setHtml(translated);
		}
		else
			tooltip.setHtml(element_node.getAttributes().getNamedItem("description").getNodeValue());		
	}
	
	/**
	 * Same lookup rule as setTranslatedTooltip, applied to the key attribute and written to the
	 * label.
	 */
	protected void setTranslatedKey(Node element_node)
	{
		if(languageProperties != null)
		{
			String key = element_node.getAttributes().getNamedItem("key").getNodeValue();				
			String translation_prepared = key.trim().replaceAll(" ", "");
			String translated = null;
			
			if(languageProperties.getString(translation_prepared).equals(translation_prepared))
				translated = key;
			else
				translated = languageProperties.getString(translation_prepared);			
			
			label.setText(translated);
		}
		else
			label.setText(element_node.getAttributes().getNamedItem("key").getNodeValue());		
	}
	
	/**
	 * Tells every registered listener that this element was activated, identifying it by its key
	 * attribute.
	 */
	protected void onActivation()
	{
		for(ConfigurationActivationListener listener : activation_listener)
			listener.onActivation(element_node.getAttributes().getNamedItem("key").getNodeValue());		
	}
	
	/**
	 * Rows from the latest getMultiValues call. ValueLoader reads this field when a response
	 * arrives, so a second getMultiValues call made before then changes what the response is
	 * appended to.
	 */
	private String[][] store_values = null;
	
	/**
	 * Builds rows from three sources in order. First, the values attribute is split on ||, and
	 * each item may be split on | into two parts: "a|A||b" gives [a, A] and [b, b]. Second, every
	 * value found along valuePath fills both columns of a row. Third, rows are fetched
	 * asynchronously when valueClass or valueclass is set. The returned array never contains the
	 * class rows; those only reach provideRemoteValues.
	 */
	protected String[][] getMultiValues() 
	{	
		String[] values = new String[0];
		
		Node values_node = getElementNode().getAttributes().getNamedItem("values");			
		if(values_node != null)
			values = values_node.getNodeValue().split("\\|\\|");

		String[] path_values = new String[0];
		
		Node valuepath_node = getElementNode().getAttributes().getNamedItem("valuePath");			
		if(valuepath_node != null)
			path_values = getValuesFromPath(valuepath_node.getNodeValue());
		
		// The inner length of 1 is only a placeholder, since every row is replaced by a
		// two-element array below.
		store_values = new String[values.length+path_values.length][1];
		
		for(int i=0;i<values.length;i++)				
		{
			String[] labeled_value = values[i].split("\\|");
			
			if(labeled_value.length == 1)
				store_values[i] = new String[] {labeled_value[0], labeled_value[0]};				
			else
				store_values[i] = new String[] {labeled_value[0], labeled_value[1]};				
		}

		int base_counter = 0;
		for(int i=values.length;i<values.length+path_values.length;i++)				
		{
			String value = path_values[base_counter++];
			
			store_values[i] = new String[] {value, value};				
		}
		
		// The camel-case attribute is checked first; the lowercase spelling is used only when it
		// is absent.
		Node valueclass_node = getElementNode().getAttributes().getNamedItem("valueClass");			
		if(valueclass_node != null)
		{
			Node parameter_key = getElementNode().getAttributes().getNamedItem("classParameter");
			
			if(parameter_key != null)			
				getValuesFromClass(valueclass_node.getNodeValue(), getParameterValue(parameter_key.getNodeValue()));		
			else
				getValuesFromClass(valueclass_node.getNodeValue(), null);
		}
		else		
		{
			valueclass_node = getElementNode().getAttributes().getNamedItem("valueclass");		
			if(valueclass_node != null)
			{
				Node parameter_key = getElementNode().getAttributes().getNamedItem("classParameter");
				
				if(parameter_key != null)			
					getValuesFromClass(valueclass_node.getNodeValue(), getParameterValue(parameter_key.getNodeValue()));		
				else
					getValuesFromClass(valueclass_node.getNodeValue(), null);
			}
			else			
				provideRemoteValues(store_values);
		}
		
		
		return store_values;
	}
	
	/**
	 * Looks in the element's own entry for a sibling element whose key equals parameterKey and
	 * returns that sibling's value. When none exists the key itself becomes the parameter: key
	 * "region" with no such sibling yields "region".
	 */
	private String getParameterValue(String parameterKey)
	{
	    Node entry_node = getElementNode().getParentNode();
	    
		String parameterValue = iterateElements(entry_node, parameterKey);
	
		if(parameterValue == null)
		{			
			GWT.log("parameterKey " + parameterKey);
			return parameterKey;
		}
		
		GWT.log("parameterValue " + parameterValue);
		
		return parameterValue;
	}
	
	/**
	 * Searches the whole owner document. "Server/port" reads the port element of every entry under
	 * any configurationNode named Server; "A/B/port" goes one configurationNode level deeper, to
	 * one named B under A.
	 */
	protected String[] getValuesFromPath(String path)
	{
		List<String> values = new ArrayList<String>();
		
		String[] path_key = path.split("/");
		
		com.google.gwt.xml.client.Element root = element_node.getOwnerDocument().getDocumentElement();
		
		iterateConfigurationNodes(root, path_key, values);
		
		return values.toArray(new String[0]);
	}

	/**
	 * Recurses into every child, matched or not, so configurationNodes with the first name are
	 * found at any depth and each of them adds its values.
	 */
	private void iterateConfigurationNodes(Node node, String[] path_key, List<String> values) {

		for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling())		
		{
			if(child.getNodeName().equals("configurationNode"))
				if(child.getAttributes().getNamedItem("name").getNodeValue().equals(path_key[0]))
				{
					if(path_key.length == 2)
					{
						iterateEntries(child, path_key[1], values);
					}
					else
					{
						for(Node child_child=child.getFirstChild();child_child!=null;child_child=child_child.getNextSibling())
						{
							if(child_child.getNodeName().equals("configurationNode"))
								if(child_child.getAttributes().getNamedItem("name").getNodeValue().equals(path_key[1]))
								{
									iterateEntries(child_child, path_key[2], values);
								}
						}
					}
				}
			
			iterateConfigurationNodes(child, path_key, values);
		}
	}
	
	/**
	 * Nested configurationNodes are searched too, so entries at any depth below the matched node
	 * contribute; each entry adds at most one value.
	 */
	private void iterateEntries(Node node, String key, List<String> values)
	{
		for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling())		
		{
			if(child.getNodeName().equals("configurationNode"))
				iterateEntries(child, key, values);
			
			if(child.getNodeName().equals("entry"))
			{
				String value = iterateElements(child, key);
				
				if(value != null)
					values.add(value);
			}
		}
	}
	
	/**
	 * Skips text and other non-element nodes, and returns the value of the first element whose key
	 * matches, or null when none does.
	 */
	private String iterateElements(Node entry, String key)
	{
		for(Node child=entry.getFirstChild();child!=null;child=child.getNextSibling())				
			if(child.getNodeType()==Node.ELEMENT_NODE)
				if(child.getAttributes().getNamedItem("key") != null)
					if(child.getAttributes().getNamedItem("key").getNodeValue().equals(key))				
						return child.getAttributes().getNamedItem("value").getNodeValue();															
		
		return null;
	}
	
	/**
	 * The parameter may be null. The result comes back later through a new ValueLoader wrapped in
	 * a LoggingCallback.
	 */
	private void getValuesFromClass(String clazz, String parameter) {
		
		ValueLoaderService.Util.getInstance().retrieveValuesFromClass(clazz, parameter, new LoggingCallback<String[][]>(new ValueLoader()));
	}
	
	/**
	 * Appends the values loaded from the value class to the stored values.
	 */
	class ValueLoader implements AsyncCallback<String[][]> {
	
		public void onFailure(Throwable caught) {
		}

		@Override
		public void onSuccess(String[][] result) {
			
			// Builds a new array, leaving store_values unchanged; from each loaded row only the
			// first two entries are kept.
			String[][] values = new String[store_values.length+result.length][1];
		
			for(int i=0;i<store_values.length;i++)			
				values[i] = new String[] {store_values[i][0], store_values[i][1]};				
		
			int base_counter = 0;
			for(int i=store_values.length;i<store_values.length+result.length;i++)			
			{
				String[] value = result[base_counter++];
				
				values[i] = new String[] {value[0], value[1]};				
			}
			
			provideRemoteValues(values);
		}
	}
}
