package com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdataobservations.client.module.mvp.view.resources.css.ResourceGssGPDataView;

/**
 * Container of GWT-View-Resources.
 * 
 */
//<-- TAG:CODE-GENERATOR:CONSTRUCT 
public interface ResourcesGPDataView extends ClientBundle
{
	/// CSS-Implementation of the view		
	public static final String 	    CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdataobservations/client/module/mvp/view/resources/css/GPDataView.gss";

	/// Top-level accessor for the view's resources
	public static final ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

	//
	// Management of Resources-Injection

	/// Method for accessing injected CSS-Resources
	@Source("css/GPDataView.gss")
	public ResourceGssGPDataView gss(); 

}
