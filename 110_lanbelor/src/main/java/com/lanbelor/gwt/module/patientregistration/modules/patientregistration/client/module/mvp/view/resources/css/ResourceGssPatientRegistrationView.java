/*
 * Typed accessor for the GSS stylesheet that ResourcesPatientRegistrationView loads. Its one
 * method returns the generated class name.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssPatientRegistrationView extends CssResource {

    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/patientregistration/modules/patientregistration/client/module/mvp/view/resources/css/PatientRegistration.gss";

    /**
     * The selector name given here must match the class written in PatientRegistration.gss
     * exactly.
     */
    @ClassName("panelControls")
    String panelControls();
}
