/*
 * GWT client bundle for the organization table's stylesheet. The static INSTANCE is created once
 * through GWT.create, and gss() returns the CssResource compiled from HpdOrganizationTable.gss.
 */
package com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.cpsearch.client.gui.resources.css.HpdOrganizationTableGss;

public interface HpdOrganizationTableResources extends ClientBundle {

    public static HpdOrganizationTableResources INSTANCE = GWT.create(HpdOrganizationTableResources.class);

    @Source("css/HpdOrganizationTable.gss")
    public HpdOrganizationTableGss gss();

}
