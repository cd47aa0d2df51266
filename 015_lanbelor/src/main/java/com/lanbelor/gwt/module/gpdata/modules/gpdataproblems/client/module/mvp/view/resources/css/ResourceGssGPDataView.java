/*
 * Maps the stylesheet class gpFullscreen to a Java accessor through GWT's CssResource binding.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataproblems.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssGPDataView extends CssResource
{
    @CssResource.ClassName("gpFullscreen")
    String gpFullscreen();
}
