/*
 * Client bundle that supplies the module's SVG icon through a shared static ACCESS instance.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataimmunisations.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources
    extends ClientBundle
{
    GPDataResources ACCESS = GWT.create(GPDataResources.class);

    @Source("images/iconGPData.svg")
    SVGResource moduleIcon();


}
