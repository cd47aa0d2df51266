/*
 * Declares the module's localized text constants for its tool tip and description, with English as
 * the default locale; GWT generates the implementation.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.i18n.constants;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

/**
 * This interface is used to manage the constants for this module.
 * 
 */
@LocalizableResource.DefaultLocale("en")
public interface ConstantsLicensingManagementModule extends Constants
{
    /**
     * Shared instance built once by GWT.create.
     */
    public ConstantsLicensingManagementModule ACCESS = GWT.create(ConstantsLicensingManagementModule.class);
    
    public String licensingManagementModuleToolTip();

    public String licensingManagementModuleDescription();
}
