/*
 * Resource bundle that supplies the module's icon as an SVG resource, with a shared instance held
 * in ACCESS.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources extends ClientBundle 
{
	public static final GPDataResources ACCESS = GWT.create(GPDataResources.class);
	
	@Source("images/iconGPData.svg")
	public SVGResource moduleIcon();
}
