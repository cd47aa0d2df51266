/*
 * Maps the stylesheet's hyphenated class selectors to Java accessors. Each accessor returns the
 * name GWT assigns to that class, so renaming a selector in the stylesheet means changing its
 * @ClassName annotation too.
 */
package com.lanbelor.PatientSearchGwtModule.modules.patientsearch.client.gui.widget.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface PatientTableRowGss extends CssResource {

    @ClassName("patient-row")
    String patientRow();

    @ClassName("patient-image")
    String patientImage();

    @ClassName("gender-image")
    String genderImage();

    @ClassName("patient-name")
    String patientName();

    @ClassName("vertical-align")
    String verticalAlign();

    @ClassName("document-button")
    String documentButton();

}
