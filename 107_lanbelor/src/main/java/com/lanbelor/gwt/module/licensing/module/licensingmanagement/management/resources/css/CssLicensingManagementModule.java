package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * The CSS for this module is loaded by this interface.
 */
public interface CssLicensingManagementModule extends CssResource {

    /**
     * Returns the name GWT generates for the stylesheet's panel class.
     */
    @ClassName("panel")
    String panel();
}
