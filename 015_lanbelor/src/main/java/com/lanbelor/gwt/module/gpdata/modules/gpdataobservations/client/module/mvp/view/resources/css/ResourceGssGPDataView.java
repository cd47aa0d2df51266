package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Interface for accessing the by Google generated GSS implementation derived of
 * the gss-source -file.
 * 
 * 
 */
public interface ResourceGssGPDataView extends CssResource {

	/// STYLE SELECTOR- Container
	@ClassName("gpFullscreen")
	String gpFullscreen();

}
