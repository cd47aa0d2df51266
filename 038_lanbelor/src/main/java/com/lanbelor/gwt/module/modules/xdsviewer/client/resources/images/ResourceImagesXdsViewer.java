/*
 * Supplies the module icon as a vectomatic SVGResource, built from iconXdsViewer.svg beside this
 * interface.
 */
package com.lanbelor.gwt.module.modules.xdsviewer.client.resources.images;

import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesXdsViewer extends ClientBundle {
	
	/********
	 * ICON
	 ********/

	@Source("iconXdsViewer.svg")
	public SVGResource moduleIcon();
	
}
