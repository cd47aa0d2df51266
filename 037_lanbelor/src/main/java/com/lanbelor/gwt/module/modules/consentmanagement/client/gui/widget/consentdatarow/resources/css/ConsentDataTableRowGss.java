/*
 * Lists the CSS classes of the consent data row stylesheet: the row, its wrapper, logo panel,
 * logo, description, name and action parts.
 */
package com.lanbelor.gwt.module.modules.consentmanagement.client.gui.widget.consentdatarow.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ConsentDataTableRowGss extends CssResource
{
    /**
     * Each method returns the compiled class name, and these names only match rules once the
     * stylesheet has been injected, for example with ensureInjected.
     */
    @ClassName("consentDataTableRow")
    String consentDataTableRow();

    @ClassName("consentDataTableRowWrapper")
    String consentDataTableRowWrapper();

    @ClassName("consentDataTableRowPanelLogo")
    String consentDataTableRowPanelLogo();

    @ClassName("consentDataTableRowLogo")
    String consentDataTableRowLogo();

    @ClassName("consentDataTableRowDescription")
    String consentDataTableRowDescription();

    @ClassName("consentDataTableRowName")
    String consentDataTableRowName();

    @ClassName("consentDataTableRowAction")
    String consentDataTableRowAction();
}
