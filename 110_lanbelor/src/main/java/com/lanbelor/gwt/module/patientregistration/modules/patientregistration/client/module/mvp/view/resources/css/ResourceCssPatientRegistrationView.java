/*
 * Typed accessor for a plain CSS stylesheet at DEFAULT_CSS_PATH. It exposes one class name to Java
 * code.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssPatientRegistrationView extends CssResource {

    String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/patientregistration/modules/patientregistration/client/module/mvp/view/resources/css/PatientRegistration.css";

    @ClassName("test-layout")
    String testLayout();
}
