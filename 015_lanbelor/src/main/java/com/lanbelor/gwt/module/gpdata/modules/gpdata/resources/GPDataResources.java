/*
 * Client bundle that exposes the GPData module icon as an SVG resource, loaded from a path
 * relative to this package.
 */
package com.lanbelor.gwt.module.gpdata.modules.gpdata.resources;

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
