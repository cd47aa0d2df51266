/*
 * Client bundle that provides this view's GSS stylesheet. GWT generates the implementation, and
 * ACCESS holds a static instance that callers can share.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView
	extends ClientBundle
{
	String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdataimmunisations/client/module/mvp/view/resources/css/GPDataView.gss";

	ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

	// Css resources.

	@Source("css/GPDataView.gss")
	ResourceGssGPDataView gss();

}
