package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * The CSS resources is used by this interface which is loaded.
 *
 */
public interface ResourceCssLicensingManagementModule extends ClientBundle {
    ResourceCssLicensingManagementModule ACCESS = GWT.create(ResourceCssLicensingManagementModule.class);

    /**
     * Resolved relative to this package; the stylesheet takes effect only after ensureInjected is
     * called on it.
     */
    @Source("LicensingManagementModule.css")
    CssLicensingManagementModule cssLicensingManagementModule();

}
