/*
 * Bundles the module's SVG icon from images/iconGPData.svg; ACCESS is one shared instance that GWT
 * generates for all callers.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources extends ClientBundle {

	public GPDataResources ACCESS = GWT.create(GPDataResources.class);

	@Source({ 
		"images/iconGPData.svg"
	})
	SVGResource moduleIcon();
}
