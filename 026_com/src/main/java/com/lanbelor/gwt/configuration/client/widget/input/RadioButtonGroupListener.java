/*
 * Callback through which a radio button tells its group that it changed.
 */
package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.user.client.ui.RadioButton;

public interface RadioButtonGroupListener {
	
	public void onGroupChange(RadioButton radioButton);
}
