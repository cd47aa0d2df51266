/*
 * Client bundle holding the SVG icon for the full-text module.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfulltext.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchFullTextResources extends ClientBundle
{
	/**
	 * Generated when the module is compiled, then shared by every caller.
	 */
	public static final DocumentSearchFullTextResources ACCESS = GWT.create(DocumentSearchFullTextResources.class);

	/**
	 * The path is resolved relative to this interface's package.
	 */
	@Source("images/documentListIcon.svg")
	SVGResource moduleIcon();
}
