/*
 * Bundles the SVG icon for the licensing creation module through GWT's ClientBundle; the shared
 * ACCESS instance is created once via GWT.create, and moduleIcon returns the moduleIconInfo.svg
 * resource.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface ResourceImagesLicensingCreationModule extends ClientBundle
{
    static final ResourceImagesLicensingCreationModule ACCESS = GWT.create(ResourceImagesLicensingCreationModule.class);

    
    //-------------------------------------------------------------------------
	//ICONS
	//-------------------------------------------------------------------------
    @Source("moduleIconInfo.svg")
    SVGResource moduleIcon();
}
