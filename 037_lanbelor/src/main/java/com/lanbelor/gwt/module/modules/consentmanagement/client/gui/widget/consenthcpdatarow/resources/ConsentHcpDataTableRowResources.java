/*
 * Bundles the stylesheet and organisation icon for one consent table row as GWT client resources.
 * Row widgets read style names and the image through one shared instance.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consenthcpdatarow.resources.css.ConsentHcpDataTableRowGss;

/**
 * <i>ConsentHcpDataTableRowResources</i>.
 *
 *
 */
public interface ConsentHcpDataTableRowResources extends ClientBundle
{
    /**
     * Deferred binding generates the implementation at compile time, and all rows share it.
     */
    static final ConsentHcpDataTableRowResources INSTANCE = GWT.create(ConsentHcpDataTableRowResources.class);

    /**
     * The path is resolved relative to this package and must exist at compile time.
     */
    @Source("css/ConsentHcpDataTableRow.gss")
    ConsentHcpDataTableRowGss gss();
    
    /**
     * Gives the bundled organisation icon to widgets as an ImageResource with its URL and size.
     */
    @Source("images/iconOrganisation.png")
    ImageResource iconOrganisation();
}
