/*
 * Declares a GWT client bundle that exposes one GSS stylesheet as a typed CSS resource. ACCESS
 * holds a shared instance made through deferred binding, so callers use ACCESS.gss() instead of
 * building a bundle.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView extends ClientBundle {

	/**
	 * Main No UI CSS location default
	 */
	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdataencounters/client/module/mvp/view/resources/css/GPDataView.gss";

	/**
	 * Instance.
	 */
	public static final ResourcesGPDataView ACCESS = (ResourcesGPDataView) GWT.create(ResourcesGPDataView.class);

	/**
	 * The path is resolved relative to this interface's package; CSS_LOCATION_DEFAULT names the
	 * same file as a full classpath path.
	 */
	@Source("css/GPDataView.gss")
	ResourceGssGPDataView gss();
}
