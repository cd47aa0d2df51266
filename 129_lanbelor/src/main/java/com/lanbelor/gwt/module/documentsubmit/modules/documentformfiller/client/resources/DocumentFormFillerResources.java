/*
 * Groups the module's static client assets in a GWT ClientBundle; ACCESS is a shared instance made
 * once by deferred binding, and moduleIcon returns the module's SVG icon.
 */
package com.lanbelor.gwt.module.documentsubmit.modules.documentformfiller.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentFormFillerResources extends ClientBundle
{
	DocumentFormFillerResources ACCESS = GWT.create( DocumentFormFillerResources.class );
	
	// Images ----------------------------------------------------------
	
	@Source( "images/iconDocumentFormFiller.svg" )
	SVGResource moduleIcon();
}
