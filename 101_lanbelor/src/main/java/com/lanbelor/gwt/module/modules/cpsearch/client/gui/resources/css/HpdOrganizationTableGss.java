/*
 * Maps the hpdOrganizationTable class of the table stylesheet to a Java accessor.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface HpdOrganizationTableGss extends CssResource {

    @ClassName("hpdOrganizationTable")
    String hpdOrganizationTable();
    
}
