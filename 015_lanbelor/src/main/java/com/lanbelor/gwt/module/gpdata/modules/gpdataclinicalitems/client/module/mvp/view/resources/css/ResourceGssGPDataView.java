/*
 * CSS resource for the view's style sheet, exposing the gpFullscreen class name.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataclinicalitems.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource
{	
	@ClassName("gpFullscreen")
	public String gpFullscreen();
}
