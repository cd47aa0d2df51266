/*
 * Client bundle that holds the attest module's SVG icon, generated by GWT and reached through
 * ACCESS.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchattest.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchAttestResources extends ClientBundle {
	public static final DocumentSearchAttestResources ACCESS=GWT.create(DocumentSearchAttestResources.class);
	
	/**
	 * The path is resolved relative to this interface's package.
	 */
	@Source("images/documentListIcon.svg")
	public SVGResource moduleIcon();
	
}
