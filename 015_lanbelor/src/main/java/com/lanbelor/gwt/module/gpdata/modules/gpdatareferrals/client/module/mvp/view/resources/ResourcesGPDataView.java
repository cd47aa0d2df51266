/*
 * Bundles the GSS stylesheet for the GP data view, which gss() exposes. CSS_LOCATION_DEFAULT
 * spells out the full classpath path of the same file that @Source names relative to this package.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.resources.css.ResourceGssGPDataView;

public interface ResourcesGPDataView extends ClientBundle {

	public static final String CSS_LOCATION_DEFAULT = "com/lanbelor/gwt/module/gpdata/modules/gpdatareferrals/client/module/mvp/view/resources/css/GPDataView.gss";
	ResourcesGPDataView ACCESS = GWT.create(ResourcesGPDataView.class);

	@Source("css/GPDataView.gss")
	ResourceGssGPDataView gss();
}
