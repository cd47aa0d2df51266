/*
 * Client bundle that exposes the module icon as an SVG resource through one instance generated by
 * GWT.create.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesLicenseCreationModule extends ClientBundle{
    ResourceImagesLicenseCreationModule ACCESS = GWT.create(ResourceImagesLicenseCreationModule.class);


    /**
     * The SVG file is resolved relative to this interface's package.
     */
    @Source("moduleIconLicensingCreation.svg")
    SVGResource moduleIcon();

}
