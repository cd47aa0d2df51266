package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

/**
 * A configuration element field widget for editing a basic simple String representations.
 * 
 */
public class ConfigurationTextField extends InputSingleGrid implements InputActivation {

	private TextBox text_field = null;

	private TextBox number_field = null;

	/**
	 * Constructor for basic input fields for a configuration element.
	 * 
	 * @param element_node
	 *            the configuration element xml data node
	 * @param selectedLanguageCode
	 *            the current language code
	 * @param languageProperties
	 *            the language properties for translation
	 */
	public ConfigurationTextField(final Node element_node, final String selectedLanguageCode, LanguageProperties languageProperties) {
		super(element_node, selectedLanguageCode, languageProperties);
		// The "type" attribute must exist. Only "String" gets the text field and every other type
		// gets the number field, so exactly one of the two fields is non-null.
		String input_type = getElementNode().getAttributes().getNamedItem("type").getNodeValue();

		if (input_type.equals("String")) {
			initTextField();
		} else {
			initNumberField();
		}
		// Called for its side effect: provideRemoteValues fills the field, either now or when the
		// value class answers. It must therefore run after the field is placed.
		getMultiValues();
		activateInput(isActivated());
	}

	/**
	 * Initialize the text field input component.
	 */
	private void initTextField() {
		text_field = new TextBox();
		text_field.setWidth("98%");
		applyTooltipToComponent(text_field.getElement());

		text_field.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				// Edits are written straight back into the node's "value" attribute, which must
				// already exist.
				getElementNode().getAttributes().getNamedItem("value")
						.setNodeValue(((TextBox) event.getSource()).getText());
			}
		});

		setWidget(0, 1, text_field);
	}

	/**
	 * Initialize the number field input component.
	 */
	private void initNumberField() {
		number_field = new TextBox();
		number_field.setWidth("98%");
		number_field.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				getElementNode().getAttributes().getNamedItem("value")
						.setNodeValue(((TextBox) event.getSource()).getText());
			}
		});

		applyTooltipToComponent(number_field.getElement());
		setWidget(0, 1, number_field);
	}

	/**
	 * Does nothing; enabling and disabling go through activateInput(boolean).
	 */
	@Override
	public void activateInput() {
	}

	/**
	 * Activates the appropriate input component depending on the selected value.
	 * 
	 * @param selected
	 *            the activation value to be used
	 */
	public void activateInput(boolean selected) {

		if (text_field != null) {
			text_field.setEnabled(selected);
		}

		if (number_field != null) {
			number_field.setEnabled(selected);
		}
	}

	/**
	 * Sets defaults.
	 */
	private void setValue() {

		if (text_field != null) {
			text_field.setText(getElementNode().getAttributes().getNamedItem("value").getNodeValue());
		}

		if (number_field != null) {
			number_field.setText(getElementNode().getAttributes().getNamedItem("value").getNodeValue());
		}
	}

	@Override
	protected void provideRemoteValues(String[][] remote_result) {

		if (remote_result == null) {
			setValue();
			return;
		}

		// A single option is shown as text; zero or several options fall back to the node's own
		// value.
		if (remote_result.length == 1) {
			if (text_field != null) {
				text_field.setText(remote_result[0][0]);
			}

			if (number_field != null) {
				number_field.setText(remote_result[0][0]);
			}
		} else {
			setValue();
		}
	}

}
