/*
 * Bundles the SVG icon of the medication list module. GWT creates the singleton ACCESS instance,
 * which the module uses to get its icon.
 */
package com.lanbelor.gwt.module.documentsearch.modules.documentsearchmedicationlist.client.resources;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface DocumentSearchMedicationListResources extends ClientBundle
{

    /**
     * Resource singleton.
     */
    public static final DocumentSearchMedicationListResources ACCESS = GWT.create(DocumentSearchMedicationListResources.class);


    /**
     * Returns the module icon.
     * 
     * @return		the module icon
     */
    @Source("images/medicationListIcon.svg")
    SVGResource moduleIcon();

}
