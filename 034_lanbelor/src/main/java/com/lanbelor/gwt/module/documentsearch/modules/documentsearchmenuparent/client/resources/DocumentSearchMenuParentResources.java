/*
 * Holds static assets for the module, here a single SVG icon, behind one generated bundle
 * instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmenuparent.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The resources for the module DocumentSearchMenuParent.
 *
 */
public interface DocumentSearchMenuParentResources extends ClientBundle
{
	/**
	 * The resource instance.
	 */
    DocumentSearchMenuParentResources ACCESS = GWT.create(DocumentSearchMenuParentResources.class);
    
    /**
     * Loads the SVG file relative to this package and exposes it as an SVGResource.
     */
    @Source("images/documentListIcon.svg")
	SVGResource moduleIcon();

}
