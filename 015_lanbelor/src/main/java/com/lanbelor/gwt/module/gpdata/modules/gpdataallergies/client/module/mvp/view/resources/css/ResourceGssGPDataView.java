/*
 * Maps the stylesheet's gpFullscreen class to a method that returns its generated class name.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource {
    @ClassName("gpFullscreen")
    public String gpFullscreen();
}
