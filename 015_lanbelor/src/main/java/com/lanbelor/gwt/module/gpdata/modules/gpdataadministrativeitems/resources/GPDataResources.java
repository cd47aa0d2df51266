/*
 * Image bundle holding the module's SVG icon, created through deferred binding and shared as
 * ACCESS for reuse.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources
		extends ClientBundle
{
	public GPDataResources ACCESS = GWT.create(GPDataResources.class);

	@Source("images/iconGPData.svg")
	public SVGResource moduleIcon();
}
