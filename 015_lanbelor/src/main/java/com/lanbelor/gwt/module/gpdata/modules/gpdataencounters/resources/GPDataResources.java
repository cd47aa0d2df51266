/*
 * Client bundle supplying one SVG icon, read from images/iconGPData.svg beside this interface,
 * with a shared instance in ACCESS created by GWT.create.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources extends ClientBundle {
	
	/**
	 * Instance
	 */
	public static final GPDataResources ACCESS = (GPDataResources) GWT.create(GPDataResources.class);
	
	@Source("images/iconGPData.svg")
	public SVGResource moduleIcon();
}
