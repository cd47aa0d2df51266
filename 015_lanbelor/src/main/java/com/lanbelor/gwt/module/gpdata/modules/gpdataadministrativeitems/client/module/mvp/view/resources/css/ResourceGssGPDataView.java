/*
 * Typed handle on the view's stylesheet; gpFullscreen returns the runtime name of that GSS class.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataadministrativeitems.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView
		extends CssResource
{
	@ClassName("gpFullscreen")
	public String gpFullscreen();
}
