/*
 * Binds one radio button to "true" or "false" text in the "value" attribute of a configuration XML
 * element. The element's "group" attribute names the button group, so buttons built from elements
 * sharing that name exclude each other in the browser. A click writes the button's state, calls
 * the inherited onActivation and then notifies every registered group listener with this button. A
 * double-click on a checked button unchecks it through setValue(boolean).
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationRadioButton extends InputSingleGrid implements InputActivation
{
	private RadioButton	radioButton = null;
	private List<RadioButtonGroupListener> radio_button_group_listener = new ArrayList<RadioButtonGroupListener>();
	
    /**
     * 
     * @param elementNode
     */
	public ConfigurationRadioButton(Node elementNode, String selectedLanguageCode, LanguageProperties languageProperties)
	{
		super(elementNode, selectedLanguageCode, languageProperties);
		
		// get group
		String group = ((Element)elementNode).getAttribute("group");
		
		// radio button
		radioButton = new RadioButton(group);
		
		// tool tip
		applyTooltipToComponent(radioButton.getElement());
		
		// value
		setValue();
		
		setWidget(0, 1, radioButton);
		
		// handlers
		radioButton.addClickHandler(new ClickHandler() 
		{
			public void onClick(ClickEvent event)
			{
				// value
				boolean isSelected = radioButton.getValue();
				
				changeValue(isSelected);
				
				// notify
				for(RadioButtonGroupListener listener : radio_button_group_listener)
				{
					// Listeners are notified even when the clicked button was already checked.
					listener.onGroupChange(radioButton);
				}
		    }
		});
		
		radioButton.addDoubleClickHandler(new DoubleClickHandler()
		{
			public void onDoubleClick(DoubleClickEvent event)
			{
				boolean isSelected = radioButton.getValue();
				
				if(isSelected)
				{
					// Goes through setValue(boolean), so the XML gets "false" and onActivation
					// runs, but group listeners are not notified.
					setValue(!isSelected);	// deselect radio button
				}
			}
		});
		
		// init en- / disable
		activateInput(isActivated());
	}
	
	// **************************************************************
	// ******************** InputActivation *************************
	// **************************************************************
	
	/**
	 * activateInput
	 */
	public void activateInput() 
	{
		// Delegates to the inherited onActivation, the same call changeValue makes after each
		// write.
		onActivation();
	}
	
	public void activateInput(boolean active) 
	{
		radioButton.setEnabled(active);
	}
	
	// **************************************************************
	// ******************** Getter **********************************
	// **************************************************************
	
	/**
	 * get radio button
	 */
	public RadioButton getRadio()
	{
		return radioButton;
	}
	
	// **************************************************************
	// ******************** Listener ********************************
	// **************************************************************
	
	/**
	 * add radio button group listener
	 */
	public void addRadioButtonGroupListener(RadioButtonGroupListener listener)
	{
		radio_button_group_listener.add(listener);
	}
	
	/**
	 * remove radio button group listener
	 */
	public void removeRadioButtonGroupListener(RadioButtonGroupListener listener)
	{
		// Removes only the first registration if the same listener was added more than once.
		radio_button_group_listener.remove(listener);
	}
	
	// **************************************************************
	// ******************** Value ***********************************
	// **************************************************************
	
	/**
	 * set value
	 * 
	 * @param checked
	 */
	public void setValue(boolean checked)
    {
		// RadioButton.setValue without a fire flag raises no value change event, so the XML write
		// and onActivation follow explicitly.
		radioButton.setValue(checked);
		changeValue(checked);
    }
	
	/**
	 * set value
	 */
	private void setValue()
    {
		String value = getElementNode().getAttributes().getNamedItem("value").getNodeValue();
		
		// Only "true" or "false" in any letter case is accepted; any other text, including an
		// empty one, leaves the button unchecked, and the attribute is not rewritten here.
		if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
		{
			// The false argument keeps loading from firing value change events.
			radioButton.setValue(new Boolean(value), false);
		}
		else
		{
			radioButton.setValue(false, false);
		}
    }
	
	/**
	 * change value
	 * 
	 * @param value
	 */
	private void changeValue(boolean value)
    {
		// Stores lower-case "true" or "false", whatever case the attribute held before.
		getElementNode().getAttributes().getNamedItem("value").setNodeValue(""+value);
		
		onActivation();
    }

	// **************************************************************
	// ******************** Overwrite abstract methods **************
	// **************************************************************
	protected void provideRemoteValues(String[][] result) 
	{
		// dummy
	}
}
