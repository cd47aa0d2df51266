package com.lanbelor.gwt.configuration.client.widget.input;

/**
 * Interface to define this input as an activation source for other inputs.
 * 
 */
public interface InputActivation {

	/**
	 * @return the if this configuration element is currently activated or not
	 */
	public boolean isActivated();

	/**
	 * Activate or deactivate this element.
	 */
	public void activateInput();

	/**
	 * In ConfigurationTextField, true enables the field and false disables it.
	 */
	public void activateInput(boolean value);
}
