/*
 * Binds a boolean entry of the configuration XML to a checkbox and stores its state in the
 * element's value attribute. An optional relation descendant links the entry to another entry,
 * found through ConfigAccess from the document root. At construction the related value is read,
 * optionally inverted, combined by or/and with the element's own value and written back. On a
 * click the new value is pushed the other way into the related element and followed along chained
 * relations. Both the initial selection and each click raise onActivation.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.lanbelor.gwt.configuration.client.access.ConfigAccess;
import com.lanbelor.gwt.configuration.client.access.ConfigElement;
import com.lanbelor.gwt.configuration.client.access.ConfigurationException;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationCheckBox extends InputSingleGrid implements InputActivation {
	private CheckBox checkbox = null;
	/**
	 * Elements already updated during the current click; changeValue clears it and seeds it with
	 * this element, so cyclic relations end instead of recursing.
	 */
	private final List<Node> visitedNodes = new ArrayList<Node>();

	/**
	 * This will create a checkbox for the config-client
	 *
	 */
	public ConfigurationCheckBox(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties) {
		super(element_node, selectedLanguageCode, languageProperties);
		checkbox = new CheckBox();
		setWidget(0, 1, checkbox);
		applyTooltipToComponent(checkbox.getElement());
		// Must follow the creation of checkbox, because setValue ends in select(), which writes
		// into it.
		setValue();

		checkbox.addClickHandler(new  ClickHandler() {

			public void onClick(ClickEvent event) {
				// Change value
				changeValue(checkbox.getValue());

				// call activation
				onActivation();
			}
		});
	}

	public void activateInput() {
		onActivation();
	}

	public void activateInput(boolean active) {
		checkbox.setEnabled(active);
	}

	protected void provideRemoteValues(String[][] result) {
	}

	/**
	 * Only the first relation descendant counts. For type list the related value is true when any
	 * selected value equals this element's key. Trace: link "and", own value "true", related
	 * checkBox false, invers "true" makes related true, then true && true = true is stored.
	 * Without or/and the related value replaces the own one. Any exception is printed and the own
	 * value is kept.
	 */
	private void setValue() {
		Element element = (Element)getElementNode();
		// has value set during configuration-access: configuration-access/relation
		try {
			if (element.hasChildNodes()) {
				NodeList list = element.getElementsByTagName("relation");
				// only when a relation is defined
				if ((list != null)&&(list.getLength() != 0)) {
					Element extend = (Element) list.item(0);

					String[] parents_ = extend.getAttribute("from").split("/");
					String key_ = extend.getAttribute("key");
					String type = extend.getAttribute("type");
					String link = extend.getAttribute("link");
					String invers = extend.getAttribute("invers");
					ConfigAccess access;
					access = new ConfigAccess();
					access.setNode(element.getOwnerDocument().getDocumentElement());
					boolean relatedBoolean = false;
					if (type.equals("checkBox")) {
						relatedBoolean = access.getBooleanValue(parents_, key_);
					}
					else if (type.equals("list")) {
						String[] selectedValues = access.getStringMultiValue(parents_, key_);
						for (int i = 0; i < selectedValues.length; i++) {
							if (selectedValues[i].equals(((Element)element).getAttribute("key"))) {
								relatedBoolean = true;
							}
						}
					}
					if ((invers != null)&&(invers.equals("true"))) {
						relatedBoolean = !relatedBoolean;
					}

					// combine with own relation
					boolean combinedBoolean = false;
					if ((link != null)&&(link.equals("or"))) {
						combinedBoolean = (new Boolean(element.getAttribute("value")) || relatedBoolean);
					}
					else if ((link != null)&&(link.equals("and"))) {
						combinedBoolean = (new Boolean(element.getAttribute("value")) && relatedBoolean);
					}
					else {
						combinedBoolean = relatedBoolean;
					}

					// save value
					element.setAttribute("value", "" + combinedBoolean);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// select
		select();
	}

	/**
	 * Relations are pushed before this element's own value attribute is updated.
	 */
	private void changeValue(boolean value) {
		Element element = (Element)getElementNode();
		// has value set during configuration-access: configuration-access/relation
		visitedNodes.clear();
		visitedNodes.add(element);
	    provideChanges(value, element);
		element.setAttribute("value", "" + value);
	}

	/**
	 * Any text other than true or false, ignoring case, shows an unchecked box; activation is
	 * raised and the box is then enabled according to isActivated().
	 */
	private void select() {
		Element element = (Element)getElementNode();
		String value = ((Element)element).getAttribute("value");
		if ((!value.equalsIgnoreCase("true"))&&(!value.equalsIgnoreCase("false"))){
			checkbox.setValue(false);
		}
		else {
			checkbox.setValue(new Boolean(value));
		}

		onActivation();
		activateInput(isActivated());
	}

	/**
	 * Reads the first relation descendant and forwards its attributes; an element without children
	 * or without a relation ends the chain. Exceptions are printed and stop the propagation at
	 * this step.
	 */
	private void provideChanges(boolean value, Element element) {
		try {
			if (element.hasChildNodes()) {
				NodeList list = element.getElementsByTagName("relation");
				if ((list == null)||(list.getLength() == 0)) {
					// no relation defined
					return;
				}
				Element extend = (Element) list.item(0);

				String[] parents = extend.getAttribute("from").split("/");
				String key = extend.getAttribute("key");
				String type = extend.getAttribute("type");
				String link = extend.getAttribute("link");
				String invers = extend.getAttribute("invers");

				provideChanges(value, element, parents, key, type, link, invers);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For type checkBox, the pushed value is first inverted when invers is "true", then combined
	 * by or/and with the related element's current value, and the result is stored there. Example:
	 * value true, invers true, link "or", related false gives false || false = false.
	 */
	private void provideChanges(boolean value, Element element, String[] parents, String key, String type, String link, String invers) throws ConfigurationException {
		ConfigAccess access = new ConfigAccess();
		access.setNode(element.getOwnerDocument().getDocumentElement());
		if ((invers != null)&&(invers.equals("true"))) {
			value = !value;
		}

		if (type.equals("checkBox")) {
			boolean relatedBoolean = access.getBooleanValue(parents, key);

			if ((link != null)&&(link.equals("or"))) {
				value = (value || relatedBoolean);
			}
			else if ((link != null)&&(link.equals("and"))) {
				value = (value && relatedBoolean);
			}
			ConfigElement configElement = access.getConfigElementContainingKey(parents, key);
			// The combined value is written to the related element, then its own relation is
			// followed in turn. The chain stops at an element with no relation child or at an
			// element already reached in this chain.
			configElement.setValue("" + value);

		    // circle activation
			Node relatedNode = configElement.getNode();
			if (!visitedNodes.contains(relatedNode)) {
				visitedNodes.add(relatedNode);
			    provideChanges(value, (Element)relatedNode);
			}
		}
		else if (type.equals("list")) {
			// For type list, true appends a selected child carrying this element's key unless one
			// already exists, and false removes matching selected children; list relations are not
			// followed further.
			Node listElement = access.getConfigElementContainingKey(parents, key).getNode();
			NodeList list = listElement.getChildNodes();

			// Search If the value is allready selected
			if (value) {
				boolean allready_added = false;
				for (int i = 0; i < list.getLength(); i++) {
					if (list.item(i).getNodeName().equals("selected")) {
						if (((Element)list.item(i)).getAttribute("value").equals(((Element)getElementNode()).getAttribute("key"))) {
							allready_added = true;
						}
					}
				}
				if (!allready_added) {
					Element selected = getElementNode().getOwnerDocument().createElement("selected");
					selected.setAttribute("value", ((Element)getElementNode()).getAttribute("key"));
					// importNode makes a copy in the document, and the copy is what gets appended.
					listElement.appendChild(getElementNode().getOwnerDocument().importNode(selected,true));
				}
			}
			else {
				for (int i = 0; i < list.getLength(); i++) {
					if (list.item(i).getNodeName().equals("selected")) {
						if (((Element)list.item(i)).getAttribute("value").equals(((Element)getElementNode()).getAttribute("key"))) {
							listElement.removeChild(list.item(i));
						}
					}
				}
			}
		}
	}
}
