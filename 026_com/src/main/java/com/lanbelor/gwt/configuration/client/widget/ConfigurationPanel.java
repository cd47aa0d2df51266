/*
 * Shows the editable entries of one XML configuration node as a stack of child panels, and keeps
 * them in step with tree navigation, language changes, entry creation and removal, and activation
 * keys. Selecting or opening a tree node reads the XML node stored on it and rebuilds the panel.
 * Creation panels are added first, then one entry panel per entry child, and each child registers
 * this panel as its entry and activation listener. Entries created or removed later update linked
 * values across the entry panels. Activation keys go first to the entry panels and then to the
 * registered activation listeners.
 */
package com.lanbelor.gwt.configuration.client.widget;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.gwtext.client.widgets.Panel;
import com.lanbelor.gwt.configuration.client.access.ConfigEntry;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationPanel extends Panel implements ConfigurationNavigationListener, ConfigurationEntryListener, ConfigurationActivationListener {

	private Node configuration_node = null;
	/**
	 * Content language code and text passed to every panel built in init and onEntryCreate; both
	 * are null until changeLanguage is called.
	 */
	private String selectedLanguageCode = null;
	private LanguageProperties languageProperties = null;
	/**
	 * Interface language passed to every panel built here; it is null until
	 * changeInterfaceLanguage is called.
	 */
	private LanguageProperties languageInterface = null;
	/**
	 * Listeners that receive each activation key in onActivation, after all entry panels have
	 * handled it.
	 */
	private List<ConfigurationActivationListener> activation_listener = new ArrayList<ConfigurationActivationListener>();

	public ConfigurationPanel() {
		setAutoScroll(true);
	}

	public void addConfigurationActivationListener(ConfigurationActivationListener listener) {
		activation_listener.add(listener);
	}

	public void removeConfigurationActivationListener(ConfigurationActivationListener listener) {
		activation_listener.remove(listener);
	}

	/**
	 * Stores the code and properties for later rebuilds, then pushes only the properties to each
	 * current child; the code reaches only panels created afterwards.
	 */
	public void changeLanguage(String selectedLanguageCode, LanguageProperties language) {
		this.selectedLanguageCode = selectedLanguageCode;
		this.languageProperties = language;
		for (int i = 0; i < getComponents().length; i++) {
			((ConfigurationEntryPanel) getComponents()[i]).changeLanguage(language);
		}
	}

	public void changeInterfaceLanguage(LanguageProperties language) {
		this.languageInterface = language;
		for (int i = 0; i < getComponents().length; i++) {
			((ConfigurationEntryPanel) getComponents()[i]).changeInterfaceLanguage(languageInterface);
		}
	}

	public void onNodeSelect(com.gwtext.client.data.Node node) {
		try {
			// The tree node carries its XML node under the attribute "xml". Any failure while
			// rebuilding empties the panel and is reported to the user.
			configuration_node = (Node) node.getAttributeAsObject("xml");
			init(configuration_node);
		}
		catch (Exception e) {
			e.printStackTrace();
			removeAllEntries();
			new SpiritMessagePopup(true).showError(e.getMessage(), SpiritMessagePopup.convertStackTraceToString(e));
		}
	}

	/**
	 * Rebuilds only when the opened node has at least one creation or entry child, so opening a
	 * pure grouping node keeps the current entries on screen. Unlike onNodeSelect, exceptions here
	 * are not caught.
	 */
	public void onNodeOpen(com.gwtext.client.data.Node node) {
		Node configuration_node = (Node) node.getAttributeAsObject("xml");
		boolean containsEntry = false;
		for (Node child = configuration_node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("creation")) {
				containsEntry = true;
			}
			if (child.getNodeName().equals("entry")) {
				containsEntry = true;
			}
		}
		if (containsEntry) {
			init(configuration_node);
		}
	}

	public void 		setIsMultiConfiguration(boolean multi_configuration) {
	}

	/**
	 * Clears the panel, then adds children in two passes so that every creation panel sits above
	 * every entry panel whatever their XML order. For example, the children entry, creation, entry
	 * give creation, entry, entry.
	 */
	private void init(Node configuration_node) {
		this.configuration_node = configuration_node;

		removeAllEntries();

		ConfigurationCreationPanel creation = null;

		for (Node child = configuration_node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("creation")) {
				// Passes the creation node and the sibling of its first child; a creation element
				// with no children makes getFirstChild() return null, and the resulting exception
				// is reported when the rebuild came from onNodeSelect.
				creation = new ConfigurationCreationPanel(child, child.getFirstChild().getNextSibling(), languageProperties, languageInterface);
				creation.addConfigurationEntryListener(this);
				creation.addConfigurationActivationListener(this);
				creation.setCls("spirit-ConfigurationCreationBackground");
				add(creation);
			}
		}

		for (Node child = configuration_node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeName().equals("entry")) {
				ConfigurationEntryPanel entry = new ConfigurationEntryPanel(child, selectedLanguageCode, languageProperties, languageInterface, null);
				entry.addConfigurationEntryListener(this);
				entry.addConfigurationActivationListener(this);
				add(entry);
			}
		}

		doLayout();

		// Workaround to fit the file upload panel layout
		for (int i = 0; i < getComponents().length; i++) {
			if (getComponents()[i] instanceof ConfigurationEntryPanel) {
				((ConfigurationEntryPanel) getComponents()[i]).fileLayoutWorkaround();
			}
		}

	}

	/**
	 * Repeats removeAll(true) until no component is left, so the panel is empty on return; the
	 * true argument asks gwt-ext to destroy the removed components.
	 */
	public void removeAllEntries() {
		while (getComponents().length != 0) {
			removeAll(true);
		}
	}

	/**
	 * The new panel is wired like those from init. Its linked value is sent to the existing panels
	 * before it is added, so it does not receive its own value, and it is appended after all
	 * current children.
	 */
	public void onEntryCreate(Node new_entry) throws Exception {
		ConfigurationEntryPanel entry = new ConfigurationEntryPanel(new_entry, selectedLanguageCode, languageProperties, languageInterface, null);
		entry.addConfigurationEntryListener(this);
		entry.addConfigurationActivationListener(this);
		addLinkedValue(entry);
		add(entry);
		doLayout();
	}

	/**
	 * The linked value is withdrawn while the panel is still a child, so the removed panel is also
	 * asked to drop it before it leaves.
	 */
	public void onEntryRemove(ConfigurationEntryPanel panel) throws Exception {
		removeLinkedValue(panel);
		remove(panel);
		doLayout();
	}

	/**
	 * The entry's link attribute has the form source=target: the value under key source in the new
	 * entry is offered to every entry panel under key target. For link "name=owner" and name "x",
	 * each entry panel gets addLinkedValue("owner", "x"). The link must contain "=", because index
	 * 1 of the split is read.
	 */
	private void addLinkedValue(ConfigurationEntryPanel panel) throws ConfigurationException {
		String link = ((Element) panel.getEntryNode()).getAttribute("link");
		String source = null;
		String target = null;
		if ((link != null) && (link.length() != 0)) {
			String[] sourceTarget = link.split("=");
			source = sourceTarget[0];
			target = sourceTarget[1];
		}
		// Also returns for a link such as "=owner": split gives "" and "owner", so the source is
		// empty.
		if ((source == null) || (source.length() == 0)) {
			return;
		}
		ConfigEntry entry = new ConfigEntry(panel.getEntryNode());
		String value = entry.getStringValue(source);
		for (int i = 0; i < getComponents().length; i++) {
			if (getComponents()[i] instanceof ConfigurationEntryPanel) {
				((ConfigurationEntryPanel) getComponents()[i]).addLinkedValue(target, value);
			}
		}
	}

	/**
	 * Mirrors addLinkedValue with removeLinkedValue on each entry panel; only the parsing of the
	 * link sits outside the try block.
	 */
	private void removeLinkedValue(ConfigurationEntryPanel panel) throws ConfigurationException {
		String link = ((Element) panel.getEntryNode()).getAttribute("link");
		String source = null;
		String target = null;
		if ((link != null) && (link.length() != 0)) {
			String[] sourceTarget = link.split("=");
			source = sourceTarget[0];
			target = sourceTarget[1];
		}
		if ((source == null) || (source.length() == 0)) {
			return;
		}
		try {
			ConfigEntry entry = new ConfigEntry(panel.getEntryNode());
			String value = entry.getStringValue(source);
			for (int i = 0; i < getComponents().length; i++) {
				if (getComponents()[i] instanceof ConfigurationEntryPanel) {
					((ConfigurationEntryPanel) getComponents()[i]).removeLinkedValue(target, value);
				}
			}
		}
		catch (Exception e ) {
			// failures while removing linked values are ignored
		}
	}

	/**
	 * Each entry panel whose activationActionKey attribute contains the key re-applies its own
	 * state with activateInput(isActivated()), and every other entry panel gets onActivation(key,
	 * false). Because contains is a substring test, key "net" also matches an attribute
	 * "network,print". Children that are not entry panels are skipped.
	 */
	public void onActivation(String activation_key) {
		for (int i = 0; i < getComponents().length; i++) {
			// Activation for ConfigurationEntryPanel
			if (getComponents()[i] instanceof ConfigurationEntryPanel) {
				Node element_node = ((ConfigurationEntryPanel) getComponents()[i]).getEntryNode();

				String activationActionKey = ((Element) element_node).getAttribute("activationActionKey");
				ConfigurationEntryPanel cep = ((ConfigurationEntryPanel) getComponents()[i]);
				if ((activationActionKey != null) && activationActionKey.contains(activation_key)) {
					cep.activateInput(cep.isActivated());
				}
				else {
					cep.onActivation(activation_key, false);
				}
			}
		}

		// propagate activation key
		for (int i = 0; i < activation_listener.size(); i++) {
			activation_listener.get(i).onActivation(activation_key);
		}
	}
}
