/*
 * Gives the consent panel one shared bundle instance whose gss() exposes the panel's stylesheet.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentpanel.resources.css.ConsentPanelGssResource;

public interface ConsentPanelResources extends ClientBundle
{
	ConsentPanelResources INSTANCE = GWT.create(ConsentPanelResources.class);

	/**
	 * The path resolves relative to this package, and GWT.create above builds the implementation
	 * at compile time.
	 */
	@Source("css/ConsentPanel.gss")
	public ConsentPanelGssResource gss();
}
