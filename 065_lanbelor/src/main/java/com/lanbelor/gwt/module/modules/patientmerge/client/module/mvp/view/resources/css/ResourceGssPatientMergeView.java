/*
 * Typed class-name accessors for the GSS sheet of the patient-merge view, declaring the same eight
 * class names as the CSS interface.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssPatientMergeView extends CssResource {
    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/patientmerge/client/module/mvp/view/resources/css/PatientMerge.gss";

    @ClassName("rootMargin")
    String rootMargin();

    @ClassName("collapsibleHeaderPatient")
    String collapsibleHeaderPatient();

    @ClassName("collapsibleHeaderPatientCompare")
    String collapsibleHeaderPatientCompare();

    @ClassName("buttonPatientAction")
    String buttonPatientAction();

    @ClassName("panelPatientActions")
    String panelPatientActions();

    @ClassName("buttonComparePatients")
    String buttonComparePatients();

    @ClassName("buttonSwapPatients")
    String buttonSwapPatients();

    @ClassName("tablePatient")
    String tablePatient();
}
