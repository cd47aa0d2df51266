/*
 * Typed accessor that maps gpFullscreen() to the name GWT emits for the gpFullscreen CSS class.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdatamedication.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource {

	@ClassName("gpFullscreen")
	public String gpFullscreen();
}
