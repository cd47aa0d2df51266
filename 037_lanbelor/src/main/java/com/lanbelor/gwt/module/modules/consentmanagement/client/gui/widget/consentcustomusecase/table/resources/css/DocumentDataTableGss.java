/*
 * Gives the document data table stylesheet's classpath location and its one CSS class.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentcustomusecase.table.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface DocumentDataTableGss extends CssResource
{
    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/consentmanagement/client/gui/widget/consentcustomusecase/table/resources/css/DocumentDataTable.gss";

    /**
     * Returns the name used for documentDataTable in the compiled stylesheet.
     */
    @ClassName("documentDataTable")
    String documentDataTable();
}
