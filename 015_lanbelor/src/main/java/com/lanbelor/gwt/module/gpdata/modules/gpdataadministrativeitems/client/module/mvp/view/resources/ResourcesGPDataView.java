/*
 * Client bundle for the GP data view, created through deferred binding and exposed as ACCESS;
 * gss() supplies the compiled GSS stylesheet that the view injects before binding its template.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView
		extends ClientBundle
{
	static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdataadministrativeitems/client/module/mvp/view/resources/css/GPDataView.gss";

	public final static ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

	@Source("css/GPDataView.gss")
	public ResourceGssGPDataView gss();
}
