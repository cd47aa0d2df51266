package com.lanbelor.gwt.module.licensing.module.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

/**
 * ACCESS is created once through GWT.create; its styles apply only after ensureInjected is called,
 * as LicActionCell does.
 */
public interface ResourceCssLicensingModule extends ClientBundle {

    /**
     * The current {@link ResourceCssLicensingModule} access.
     */
    public final ResourceCssLicensingModule ACCESS = GWT.create(ResourceCssLicensingModule.class);


    /**
     * Returns the access to the CSS file.
     *
     * @return Returns the {@link CssLicensingModule}.
     */
    @Source("LicensingModule.css")
    public CssLicensingModule cssLicensingModule();
}
