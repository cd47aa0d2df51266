/*
 * Maps the data table's GSS style class to a Java accessor so widget code uses the compiled class
 * name.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatatable.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * <i>ConsentDataTableGssResource</i>.
 *
 */
public interface ConsentDataTableGssResource extends CssResource
{
    /**
     * Returns the name GWT emits for the stylesheet's consentDataTable class, which may be renamed
     * in compiled output.
     */
    @ClassName("consentDataTable")
    String consentDataTable();
}
