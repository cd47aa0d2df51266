package com.lanbelor.gwt.configuration.client.widget.input;

import com.google.gwt.xml.client.Node;

/**
 * Interface to define common methods on the different input fields.
 * 
 */
public interface InputBase {

	/**
	 * @return the element xml node representation for this configuration element
	 */
	public Node getElementNode();

}
