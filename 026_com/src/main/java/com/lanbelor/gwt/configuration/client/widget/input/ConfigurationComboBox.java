/*
 * Shows a configuration entry as a sortable drop-down list. The options are filled in
 * provideRemoteValues: an empty option, the remote label/value pairs, and values linked from the
 * sibling entries. The list is then sorted and the element's stored value is selected. Choosing an
 * option writes it into the element's value attribute and raises activation. addValue and
 * removeValue let callers add or drop single options later.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.ConfigNode;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritSortableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationComboBox extends InputSingleGrid implements InputActivation {

	private SpiritSortableListBox combobox = null;
	/**
	 * A source=target pair; when target equals this element's key, the source values of all
	 * sibling entries become options.
	 */
	private String link = null;

	/**
	 * This will create a combobox for the config-client
	 *
	 */
	public ConfigurationComboBox(Node element_node, String link, String selectedLanguageCode, LanguageProperties languageProperties) {
		super(element_node, selectedLanguageCode, languageProperties);

		combobox = new SpiritSortableListBox((String)element_node.getAttributes().getNamedItem("key").getNodeValue(), false, null);
		combobox.setWidth("100%");
		setWidget(0, 1, combobox);
		this.link = link;
		applyTooltipToComponent(combobox.getElement());
		getMultiValues(); // the values are filled in provideRemoteValues

		combobox.addChangeHandler(new ChangeHandler() {

			public void onChange(ChangeEvent event){
				String value = ConfigurationComboBox.this.combobox.getSelectedValue();
				if (value != null && !value.equals("")){
					// A null or empty selection stores an empty value, so picking the blank first
					// option clears the entry.
					getElementNode().getAttributes().getNamedItem("value").setNodeValue(value);
				}
				else {
					getElementNode().getAttributes().getNamedItem("value").setNodeValue("");
				}
				onActivation();
			}
		});

		// apply initial activation state
		activateInput(isActivated());
	}



	public void activateInput() {
		onActivation();
	}

	public void activateInput(boolean active) {
		// Enabled only while both the argument and the combo's own activation state hold, so a
		// parent can disable the box but cannot enable it while this entry is inactive.
		combobox.setEnabled(active && isActivated()); // for desactivate child components
	}

	/**
	 * Each remote row holds a language key and a value, and the key is translated for display. A
	 * null result leaves the box empty. If the stored value matches no option, it is added with a
	 * " ! ! ! " prefix and selected; for example, a stored "B" with options A and C adds " ! ! !
	 * B".
	 */
	protected void provideRemoteValues(String[][] remote_result){
		if (remote_result == null) return;
		combobox.addItem("","");
		for (int i = 0; i < remote_result.length; i++) {
			combobox.addItem(getLanguageProperties().getString(remote_result[i][0]), remote_result[i][1]);
		}
		addLinkedValues();
		sort();
		String value = getElementNode().getAttributes().getNamedItem("value").getNodeValue();
		boolean selected = combobox.setSelectedValue(value);
		if (!selected) {
			combobox.addItem(" ! ! ! "+value, value);
			combobox.setSelectedValue(value);
		}
	}

	private void addLinkedValues() {
		String source = null;
		String target = null;
		if ((link != null)&&(link.length() != 0)) {
			String[] sourceTarget = link.split("=");
			source = sourceTarget[0];
			target = sourceTarget[1];
		}
		if ((target == null)||(! target.equals(((Element)getElementNode()).getAttribute("key")))) {
			return;
		}

		// create source node
		Node entry = getElementNode().getParentNode();
		Node configurationNode = entry.getParentNode();
		if (configurationNode.getNodeName().equals("creation")) {
			configurationNode = configurationNode.getParentNode();
		}
		ConfigNode configNode = new ConfigNode(configurationNode);

		ConfigEntry[] entries = configNode.getConfigEntries();
		for (int i = 0; i < entries.length; i++) {
			String value = null;
			try {
			 value = entries[i].getStringValue(source);
			}
			catch (Exception e) {
				// entries without the source value are skipped
			}
			if (value != null) {
				combobox.addItem(getLanguageProperties().getString(value), value);
			}
		}
	}

	public void addValue(String value) {
		combobox.addItem(getLanguageProperties().getString(value), value);
		sort();
	}

	public void removeValue(String value) {
		combobox.removeValue(value);
	}

	/**
	 * Type Integer sorts numerically through sortInt; any other type, or none, sorts as text.
	 */
	private void sort() {
		String type = ((Element)getElementNode()).getAttribute("type");
		if (type == null) {
			combobox.sort();
		}
		else if (type.equals("String")) {
			combobox.sort();
		}
		else if (type.equals("Integer")) {
			combobox.sortInt();
		}
		else {
			combobox.sort();
		}
	}

}
