/*
 * Client bundle that supplies the SVG icon for the filtered document search module through a
 * shared instance.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchfiltered.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchFilteredResources extends ClientBundle
{

	public static final DocumentSearchFilteredResources ACCESS = GWT.create( DocumentSearchFilteredResources.class );

	/**
	 * Path is relative to this interface's package.
	 */
	@Source( "images/documentListIcon.svg" )
	SVGResource moduleIcon();
	
}
