/*
 * Localized constant strings for the module, with English as the default locale; callers read them
 * through the shared ACCESS instance.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.resources.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

@LocalizableResource.DefaultLocale("en")
public interface ConstantsLicenseCreationModule extends Constants{
    /**
     * GWT.create generates the implementation, which looks up each method name as a key in the
     * locale's properties.
     */
    public static final ConstantsLicenseCreationModule ACCESS = GWT.create(ConstantsLicenseCreationModule.class);;

	String licenseCreationModuleToolTip();

	String licenseCreationModuleDescription();

}
