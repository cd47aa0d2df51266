/*
 * Exposes the document panel stylesheet's class names; each accessor returns the name GWT
 * generated for that class, which widgets must use in place of the literal name.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface DocumentPanelGss extends CssResource {
	public String panelDocument();
	public String panelStatus();
	public String labelStatus();
	public String panelHeader();
	public String labelHeader();
	public String buttonRefreshDocuments();
}
