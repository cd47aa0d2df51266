/*
 * Exposes the GPDataMenuParent module icon as an SVG resource, reached through the shared ACCESS
 * instance that GWT generates.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamenuparent.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * Interface collecting all central resources for the GPDataMenuParent module
 * 
 * 
 */
public interface GPDataMenuParentResources extends ClientBundle {
	public static final GPDataMenuParentResources ACCESS = GWT.create(GPDataMenuParentResources.class);
	
	/**
	 * Loaded from the images folder beside this package.
	 */
	@Source("images/iconGPData.svg")
	SVGResource moduleIcon();
	
}
