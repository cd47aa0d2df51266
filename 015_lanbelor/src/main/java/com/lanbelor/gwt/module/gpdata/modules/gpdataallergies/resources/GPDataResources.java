/*
 * Bundles one SVG icon as a GWT client resource, reached through the shared ACCESS instance. The
 * icon is loaded from images/iconGPData.svg, relative to this package.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdataallergies.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface GPDataResources extends ClientBundle {

    public static final GPDataResources ACCESS = GWT.create(GPDataResources.class);

    @ClientBundle.Source( "images/iconGPData.svg" )
    SVGResource moduleIcon();

}
