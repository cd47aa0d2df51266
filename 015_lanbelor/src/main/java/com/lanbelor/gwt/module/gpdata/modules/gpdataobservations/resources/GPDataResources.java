package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

//---------------------------------------
// ClientBundle ModuleIcons
//---------------------------------------
//<-- TAG:CODE-GENERATOR:CONSTRUCT 
/**
 * Container of the module's external resources.
 *
 */
public interface GPDataResources extends ClientBundle {
		
	//
	// Initialization-Management of ClientBundle
	
	/// Top-level accessor for the module's resources
	static final GPDataResources ACCESS = GWT.create(GPDataResources.class);
	
	//
	// SVG-Image Resources for displaying the module's icon
	
	/// Icon Resource of the module
	@ClientBundle.Source("images/iconGPData.svg")
	SVGResource moduleIcon();
	
}
