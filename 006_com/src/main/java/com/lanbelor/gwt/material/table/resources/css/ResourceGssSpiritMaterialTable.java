/*
 * Exposes the table stylesheet's CSS class names as accessor methods that GWT generates from the
 * GSS file.
 */
package com.lanbelor.gwt.material.table.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssSpiritMaterialTable
    extends
    CssResource
{
    public final static String DEFAULT_PATH_CSS = "com/lanbelor/gwt/material/table/resources/css/SpiritMaterialTable.gss";

    @ClassName("sMaterialTable")
    public String sMaterialTable();
    
    @ClassName("sMaterialTableSelectableCellText")
    public String sMaterialTableSelectableCellText();
}
