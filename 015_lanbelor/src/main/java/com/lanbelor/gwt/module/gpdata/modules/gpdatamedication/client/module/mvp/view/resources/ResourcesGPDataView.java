/*
 * Declares a GWT resource bundle that exposes the GSS stylesheet for the GP data view through one
 * shared generated instance.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView extends ClientBundle {

	/**
	 * Full classpath location of the same stylesheet that gss() loads by its relative path.
	 */
	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdatamedication/client/module/mvp/view/resources/css/GPDataView.gss";

	public static final ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

	@Source("css/GPDataView.gss")
	public ResourceGssGPDataView gss();
}
