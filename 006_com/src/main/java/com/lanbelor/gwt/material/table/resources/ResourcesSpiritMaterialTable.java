/*
 * Packages the table stylesheet as a GWT client bundle, reached through one shared ACCESS
 * instance.
 */
package com.lanbelor.gwt.material.table.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.material.table.resources.css.ResourceGssSpiritMaterialTable;

public interface ResourcesSpiritMaterialTable
    extends
    ClientBundle
{
    ResourcesSpiritMaterialTable ACCESS = GWT.create(ResourcesSpiritMaterialTable.class);

    /**
     * Takes its source path from the CSS interface's constant, so both name the same file.
     */
    @ClientBundle.Source(ResourceGssSpiritMaterialTable.DEFAULT_PATH_CSS)
    public ResourceGssSpiritMaterialTable gss();
}
