/*
 * Gives code the runtime name of the gpFullscreen style class from the view's GSS sheet.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatareferrals.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource {

	@ClassName("gpFullscreen")
	String gpFullscreen();
}
