/*
 * Bundles the module's SVG icon through GWT deferred binding. Callers use the ACCESS singleton to
 * get it from moduleIcon.
 */
package com.lanbelor.gwt.module.modules.fitnessdummy.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesFitnessDummy extends ClientBundle {
    
    public static final ResourceImagesFitnessDummy ACCESS = GWT.create(ResourceImagesFitnessDummy.class);


    /**
     * The relative file name is resolved against this interface's package.
     */
    @Source("iconFitnessModuleHeartRate.svg")
    public SVGResource moduleIcon();
    
    
}
