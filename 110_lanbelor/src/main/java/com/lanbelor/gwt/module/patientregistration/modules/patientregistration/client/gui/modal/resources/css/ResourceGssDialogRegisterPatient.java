/*
 * Typed access to the register patient dialog stylesheet; each method returns the runtime class
 * name for one style, and @ClassName maps the hyphenated stylesheet class to a Java method name.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.gui.modal.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssDialogRegisterPatient extends CssResource {

    public static final String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/patientregistration/modules/patientregistration/client/gui/modal/resources/css/DialogRegisterPatient.gss";

    @ClassName("contactTypeListBox-layout")
    public String contactTypeListBoxLayout();

    @ClassName("dialogRegisterPatientWindow-layout")
    public String dialogRegisterPatientWindowLayout();
    
    @ClassName("dialogRegisterPatientContent-layout")
    public String dialogRegisterPatientContentLayout();
}
