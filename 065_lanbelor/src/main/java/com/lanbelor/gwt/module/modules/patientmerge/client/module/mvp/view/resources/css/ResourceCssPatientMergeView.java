/*
 * Maps the class names of the patient-merge view's plain CSS sheet to typed methods, with each
 * @ClassName pinning its method to that exact selector name.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssPatientMergeView extends CssResource {
    String DEFAULT_CSS_PATH = "com/lanbelor/gwt/module/modules/patientmerge/client/module/mvp/view/resources/css/PatientMerge.css";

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
