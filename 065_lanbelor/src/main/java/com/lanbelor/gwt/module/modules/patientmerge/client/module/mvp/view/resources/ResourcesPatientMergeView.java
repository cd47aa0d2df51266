/*
 * Bundles the patient-merge view's two style sheets, one CSS and one GSS, so GWT generates typed
 * accessors for their class names at compile time.
 */
package com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources.css.ResourceCssPatientMergeView;
import com.lanbelor.gwt.module.modules.patientmerge.client.module.mvp.view.resources.css.ResourceGssPatientMergeView;

public interface ResourcesPatientMergeView extends ClientBundle {
    /**
     * Shared bundle instance created through GWT deferred binding; callers use this field instead
     * of calling GWT.create themselves.
     */
    ResourcesPatientMergeView INSTANCE = GWT.create(ResourcesPatientMergeView.class);

    @Source("com/lanbelor/gwt/module/modules/patientmerge/client/module/mvp/view/resources/css/PatientMerge.css")
    ResourceCssPatientMergeView css();

    @Source("com/lanbelor/gwt/module/modules/patientmerge/client/module/mvp/view/resources/css/PatientMerge.gss")
    ResourceGssPatientMergeView gss();
}
