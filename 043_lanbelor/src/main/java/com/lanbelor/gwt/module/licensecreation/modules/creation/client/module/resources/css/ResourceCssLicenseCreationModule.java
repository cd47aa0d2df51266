/*
 * Client bundle that exposes the module stylesheet as a typed CSS resource through one shared
 * ACCESS instance.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssLicenseCreationModule extends ClientBundle{
    ResourceCssLicenseCreationModule ACCESS = GWT.create(ResourceCssLicenseCreationModule.class);


    /**
     * The stylesheet path is resolved relative to this interface's package.
     */
    @Source("LicenseCreationModule.css")
    CssLicenseCreationModule cssLicenseCreationModule();

}
