/*
 * Bundles the licensing status icons into one client resource accessed through ACCESS. Each method
 * returns one image; its @Source file name is resolved against this interface's package.
 */
package com.lanbelor.gwt.module.licensing.module.resources.images;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Defines Resource Images access for this module
 */
public interface ResourceImagesLicensingModule extends ClientBundle {

    /**
     * The current {@link ResourceImagesLicensingModule} access.
     */
    public final ResourceImagesLicensingModule ACCESS = (ResourceImagesLicensingModule) GWT.create(ResourceImagesLicensingModule.class);


    /**
     * The five accessors cover the status levels critical, warn, expiring, invalid and valid.
     */
    @Source("icon_status_critical.png")
    public ImageResource iconStatusCritical();

    @Source("icon_status_warn.png")
    public ImageResource iconStatusWarn();

    @Source("icon_status_expiring.png")
    public ImageResource iconStatusExpiring();

    @Source("icon_status_invalid.png")
    public ImageResource iconStatusInvalid();

    @Source("icon_status_valid.png")
    public ImageResource iconStatusValid();


}
