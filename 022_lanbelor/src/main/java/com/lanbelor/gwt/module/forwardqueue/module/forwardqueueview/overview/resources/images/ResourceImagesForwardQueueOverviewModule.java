/*
 * GWT client bundle holding the overview module's SVG icon, read from moduleIconQueueOverview.svg;
 * callers reach it through ACCESS, the instance made by GWT.create, and moduleIcon().
 */
package com.lanbelor.gwt.module.forwardqueue.module.forwardqueueview.overview.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesForwardQueueOverviewModule extends ClientBundle
{
    ResourceImagesForwardQueueOverviewModule ACCESS = GWT.create(ResourceImagesForwardQueueOverviewModule.class);

    /**
     * Icon of the queue overview module.
     */
    @Source ("moduleIconQueueOverview.svg")
    SVGResource moduleIcon();



}
