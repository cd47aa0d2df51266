/*
 * Exposes the row stylesheet's class names to Java for the wrapper, the logo panel, the
 * description with name and address, and the action area.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * <i>ConsentHcpDataTableRowGss</i>.
 *
 *
 */
public interface ConsentHcpDataTableRowGss extends CssResource
{
	@ClassName("wrapper")
	String wrapper();

	@ClassName("panelLogo")
	String panelLogo();

	@ClassName("logo")
	String logo();

	@ClassName("description")
	String description();

	@ClassName("name")
	String name();
	
	@ClassName("address")
	String address();

	@ClassName("action")
	String action();
}
