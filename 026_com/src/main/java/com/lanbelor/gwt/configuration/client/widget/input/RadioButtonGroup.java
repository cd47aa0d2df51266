/*
 * Keeps a named set of configuration radio buttons mutually exclusive: each added button reports
 * changes to the group, which then clears every other button.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.user.client.ui.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonGroup implements RadioButtonGroupListener {

	private String group_name = null;
    private List<ConfigurationRadioButton> radio_button_list = new ArrayList<ConfigurationRadioButton>();
    
    public RadioButtonGroup(String group_name)
    {
    	this.group_name = group_name;
    }
    
    public String getGroupName()
    {
    	return group_name;
    }
    
	public void addRadioButton(ConfigurationRadioButton radio_button)
	{
		radio_button_list.add(radio_button);
		radio_button.addRadioButtonGroupListener(this);
	}

	@Override
	public void onGroupChange(RadioButton radioButton) {
		
		for(int i=0;i<radio_button_list.size();i++)
			if(!radio_button_list.get(i).getRadio().toString().equals(radioButton.toString()))
			{
				ConfigurationRadioButton radio_to_check = radio_button_list.get(i);
				
				radio_to_check.removeRadioButtonGroupListener(this);			
				radio_to_check.setValue(false);			
				radio_to_check.addRadioButtonGroupListener(this);
			}
	}	
}
