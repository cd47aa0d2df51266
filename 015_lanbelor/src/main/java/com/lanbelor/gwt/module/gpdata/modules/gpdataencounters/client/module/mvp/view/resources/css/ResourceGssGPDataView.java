/*
 * Typed handle on the GSS stylesheet, giving Java code its single class name.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataencounters.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource {

	@ClassName("gpFullscreen")
	String gpFullscreen();
}
