/*
 * Bundles the patient registration view's stylesheet for GWT. INSTANCE is built once through
 * GWT.create deferred binding, and gss() returns the typed style accessor generated from the GSS
 * file.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.module.mvp.view.resources.css.ResourceGssPatientRegistrationView;

public interface ResourcesPatientRegistrationView extends ClientBundle {

    ResourcesPatientRegistrationView INSTANCE = GWT.create(ResourcesPatientRegistrationView.class);

    /**
     * This path must stay in step with DEFAULT_GSS_PATH in ResourceGssPatientRegistrationView,
     * because nothing links the two strings.
     */
    @Source("com/lanbelor/gwt/module/patientregistration/modules/patientregistration/client/module/mvp/view/resources/css/PatientRegistration.gss")
    public ResourceGssPatientRegistrationView gss();
}
