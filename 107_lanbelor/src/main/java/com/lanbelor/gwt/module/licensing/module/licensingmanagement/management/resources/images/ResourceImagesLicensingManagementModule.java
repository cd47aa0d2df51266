/*
 * Bundles the module's SVG icon as a GWT client resource; the shared instance is created once and
 * moduleIcon returns the compiled image.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

/**
 * The Images from SVG folder are loaded by this interface.
 *
 */
public interface ResourceImagesLicensingManagementModule extends ClientBundle {
    ResourceImagesLicensingManagementModule ACCESS = GWT.create(ResourceImagesLicensingManagementModule.class);

    @Source("moduleIconLicensing.svg")
    SVGResource moduleIcon();
}
