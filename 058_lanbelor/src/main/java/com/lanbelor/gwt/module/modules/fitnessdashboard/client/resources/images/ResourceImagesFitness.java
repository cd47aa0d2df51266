/*
 * Bundles the fitness module's SVG icon as a GWT client resource, reached through one shared
 * instance.
 */
package com.lanbelor.gwt.module.modules.fitnessdashboard.client.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesFitness extends ClientBundle {

    /**
     * GWT.create runs once when the interface initializes, so callers reuse ACCESS.
     */
    ResourceImagesFitness ACCESS = (ResourceImagesFitness) GWT.create(ResourceImagesFitness.class);

    // Module Resources
    @Source("iconFitnessModuleHeartRate.svg")
    public SVGResource moduleIcon();
}
