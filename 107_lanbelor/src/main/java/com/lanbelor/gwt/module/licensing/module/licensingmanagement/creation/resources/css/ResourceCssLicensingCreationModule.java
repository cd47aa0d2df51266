/*
 * Bundles LicensingCreationModule.css as a typed CSS resource, with one shared bundle instance
 * created through GWT.create for the licensing creation module.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.creation.resources.css;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

public interface ResourceCssLicensingCreationModule extends ClientBundle
{	
    static final ResourceCssLicensingCreationModule ACCESS = GWT.create(ResourceCssLicensingCreationModule.class);
    
    @Source("LicensingCreationModule.css")
	CssLicensingCreationModule cssLicensingCreationModule();
}
