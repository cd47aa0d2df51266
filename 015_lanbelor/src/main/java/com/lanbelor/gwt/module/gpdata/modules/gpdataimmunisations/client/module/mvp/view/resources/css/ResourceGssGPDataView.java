/*
 * Typed access to the stylesheet's gpFullscreen class name.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

@SuppressWarnings("unused")
public interface ResourceGssGPDataView
	extends CssResource
{

	@ClassName("gpFullscreen")
	String gpFullscreen();

}
