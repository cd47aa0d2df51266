/*
 * Exposes the patient-merge module's SVG icon as a GWT client bundle resource through one shared
 * instance.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;

import org.vectomatic.dom.svg.ui.SVGResource;

public interface PatientMergeResources extends ClientBundle {
    PatientMergeResources ACCESS = GWT.create(PatientMergeResources.class);

    @Source("images/iconPatientMerge.svg")
    SVGResource moduleIcon();
}
