/*
 * Edits a password kept in the "value" attribute of a configuration XML element through a masked
 * text box. The stored text is loaded into the box at construction. It is written back exactly as
 * typed whenever the box fires a change event. Enabling and disabling go straight to the box.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

public class ConfigurationPasswordChangeField extends InputSingleGrid implements InputActivation
{
	private PasswordTextBox	password_field = null;
	
	public ConfigurationPasswordChangeField(Node element_node, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(element_node, selectedLanguageCode, languageProperties);
		
		// password field
		password_field = new PasswordTextBox();
		
		// password field 
		password_field.setWidth("98%");
		
        // change listener
        password_field.addChangeHandler(new ChangeHandler() 
        {
			public void onChange(ChangeEvent event)
			{	
				// GWT's ChangeEvent fires when the box loses focus after its text changed, not on
				// each keystroke, so the attribute updates only then; an empty box stores an empty
				// string.
				getElementNode().getAttributes().getNamedItem("value").setNodeValue(((PasswordTextBox)event.getSource()).getText());
			}
		});
        
        // value
        setValue();
		
        // layout grid
        Grid password_change = new Grid(1, 2);
        password_change.setCellPadding(0);
        password_change.setCellSpacing(0);
        password_change.setWidget(0, 0, password_field);
        password_change.getCellFormatter().setWidth(0, 0, "100%");
        
        // widget
        setWidget(0, 1, password_field);
        
        // initialize
        activateInput(isActivated());
    }
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	
	public void activateInput() 
	{
		// dummy
	}
	
	public void activateInput(boolean active) 
	{
		// Only the box changes state; the stored attribute keeps its value while the field is
		// disabled.
		password_field.setEnabled(active);
	}
	
	// **************************************************************
	// ******************** Values **********************************
	// **************************************************************
	
	/**
	 * set value
	 */
	private void setValue()
    {
		// The stored text is placed into the box as it is; a missing "value" attribute makes this
		// call throw and aborts construction.
		password_field.setText(getElementNode().getAttributes().getNamedItem("value").getNodeValue());
    }

	// **************************************************************
	// ******************** Overwrite abstract methods **************
	// **************************************************************
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
}
