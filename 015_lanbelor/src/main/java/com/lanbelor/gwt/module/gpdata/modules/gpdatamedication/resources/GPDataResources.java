/*
 * GWT resource bundle that provides the GP data module icon as an SVG resource through one shared
 * instance made by GWT.create.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources extends ClientBundle {

	public static final GPDataResources ACCESS = GWT.create(GPDataResources.class);

	@Source("images/iconGPData.svg")
	public SVGResource moduleIcon();
}
