/*
 * Bundles the document panel's GSS stylesheet into one shared instance, created once by GWT
 * deferred binding so every caller reads the same generated resource.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.panel.resources.css.DocumentPanelGss;

public interface DocumentPanelResources extends ClientBundle {
	public static final DocumentPanelResources INSTANCE =  GWT.create(DocumentPanelResources.class);
	
	/**
	 * The path is relative to this interface's package.
	 */
	@Source("css/DocumentPanel.gss")
    public DocumentPanelGss gss();
}
