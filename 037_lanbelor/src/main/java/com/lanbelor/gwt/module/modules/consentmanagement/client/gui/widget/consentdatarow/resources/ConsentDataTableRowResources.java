/*
 * Bundles the consent data row stylesheet and organisation icon into one GWT resource bundle,
 * shared through INSTANCE.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow.resources.css.ConsentDataTableRowGss;

public interface ConsentDataTableRowResources extends ClientBundle
{
    static ConsentDataTableRowResources INSTANCE = GWT.create(ConsentDataTableRowResources.class);

    /**
     * Relative paths resolve against this interface's package, so both files must sit in its css
     * and images folders.
     */
    @Source("css/ConsentDataTableRow.gss")
    ConsentDataTableRowGss gss();

    @Source("images/iconOrganisation.png")
    ImageResource iconOrganisation();
}
