/*
 * Maps the licensing stylesheet's class names to accessor methods; the filter panel and action
 * cell read their class names here.
 */
package com.lanbelor.gwt.module.licensing.module.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Defines Access for .css file
 */
public interface CssLicensingModule extends CssResource {

    //FilterPanel
    @ClassName("filterPanel")
    String filterPanel();

    @ClassName("filterPanelHeaderContent")
    String filterPanelHeaderContent();

    @ClassName("filterPanelBodyContent")
    String filterPanelBodyContent();


    /**
     * LicActionCell uses this as the class of each action div.
     */
    @ClassName("actionClickTextCell")
    String actionClickTextCell();

}
