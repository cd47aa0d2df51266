/*
 * Packages the module's icon as an SVG resource. ACCESS is a single instance created through
 * GWT.create.
 */
package com.lanbelor.gwt.module.patientregistration.modules.patientregistration.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface PatientRegistrationResources extends ClientBundle {

    PatientRegistrationResources ACCESS = GWT
            .create(PatientRegistrationResources.class);

    @Source("images/iconPatientRegistration.svg")
    public SVGResource moduleIcon();
}
